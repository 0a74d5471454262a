// Stand-in for cn.sinata.xldutils.widget.WheelView: a wheel picker showing three rows, the middle
// one selected. Scrolling settles on the nearest row, and tapping a row selects it.
package cn.sinata.xldutils.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    fun interface OnWheelViewListener {
        fun onSelected(selectedIndex: Int, item: String)
    }

    private val itemHeight = (40 * resources.displayMetrics.density).toInt()
    private val column = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // one empty row above and below, so the first and last items can reach the middle
        setPadding(0, itemHeight, 0, itemHeight)
    }
    private val items = ArrayList<String>()
    private var selected = 0
    private var listener: OnWheelViewListener? = null
    private var scrollPending = false
    private val settle = Runnable { settle() }

    val seletedItem: String
        get() = items.getOrElse(selected) { "" }

    val seletedIndex: Int
        get() = selected

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(column)
    }

    fun setItems(list: List<String>) {
        items.clear()
        items.addAll(list)
        column.removeAllViews()
        items.forEachIndexed { index, item ->
            column.addView(TextView(context).apply {
                text = item
                textSize = 16f
                gravity = Gravity.CENTER
                setOnClickListener { select(index, true) }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        select(0, false)
    }

    /** Selects [position], kept within the items (so -1 selects the first). */
    fun setSeletion(position: Int) {
        select(position, false)
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (scrollPending) {
            scrollPending = false
            scrollTo(0, selected * itemHeight)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        removeCallbacks(settle)
        postDelayed(settle, 120)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(settle)
        super.onDetachedFromWindow()
    }

    /** After scrolling stops, the row nearest the middle becomes the selection. */
    private fun settle() {
        if (items.isEmpty()) return
        select((scrollY + itemHeight / 2) / itemHeight, true)
    }

    private fun select(position: Int, fromUser: Boolean) {
        if (items.isEmpty()) {
            selected = 0
            return
        }
        val index = position.coerceIn(0, items.lastIndex)
        val changed = index != selected
        selected = index
        for (i in 0 until column.childCount) {
            (column.getChildAt(i) as TextView).setTextColor(if (i == index) Color.parseColor("#333333") else Color.parseColor("#BBBBBB"))
        }
        if (fromUser) {
            smoothScrollTo(0, index * itemHeight)
        } else {
            // before the first layout the scroll range is still empty
            scrollPending = true
            scrollTo(0, index * itemHeight)
            requestLayout()
        }
        if (fromUser && changed) listener?.onSelected(index, items[index])
    }
}
