// Stand-in for cn.sinata.xldutils.widget.TitleBar: a title bar with a back button on the left and
// a centred title, built in code. Also usable as a layout tag.
package cn.sinata.xldutils.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val density = resources.displayMetrics.density

    /** The back button; goes back unless [leftClick] sets another action. */
    val leftView = TextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        minWidth = dp(48)
        setPadding(dp(12), 0, dp(12), 0)
        setCompoundDrawablesWithIntrinsicBounds(BackArrow(dp(20)), null, null, null)
        setOnClickListener { findActivity()?.onBackPressed() }
    }

    val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 17f
        setTextColor(Color.parseColor("#333333"))
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setPadding(dp(56), 0, dp(56), 0)
    }

    init {
        minimumHeight = dp(48)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, dp(48), Gravity.CENTER))
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.START or Gravity.CENTER_VERTICAL))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitleColor(@ColorRes color: Int) {
        titleView.setTextColor(ContextCompat.getColor(context, color))
    }

    fun leftClick(action: () -> Unit) {
        leftView.setOnClickListener { action() }
    }

    fun showLeft(show: Boolean) {
        leftView.visibility = if (show) VISIBLE else GONE
    }

    private fun dp(value: Int) = (value * density).toInt()

    private fun findActivity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** The default back icon: a "<" chevron. */
    private class BackArrow(private val size: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#333333")
            style = Paint.Style.STROKE
            strokeWidth = size / 10f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val path = Path().apply {
                moveTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.2f)
                lineTo(b.left + b.width() * 0.3f, b.top + b.height() * 0.5f)
                lineTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.8f)
            }
            canvas.drawPath(path, paint)
        }

        override fun getIntrinsicWidth() = size
        override fun getIntrinsicHeight() = size
        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
