// Stand-in for cn.sinata.xldutils.widget.TipDialog: a message with cancel and OK buttons, labelled
// from the arguments "msg", "ok" and "cancel". Each button tells the callback, then closes.
package cn.sinata.xldutils.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class TipDialog : DialogFragment() {

    interface OnClickCallback {
        fun onOk()
        fun onCancel()
    }

    private var callback: OnClickCallback? = null

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val density = resources.displayMetrics.density
        val pad = (20 * density).toInt()
        fun button(label: String, color: Int, click: () -> Unit) = TextView(context).apply {
            text = label
            textSize = 16f
            gravity = Gravity.CENTER
            setTextColor(color)
            setPadding(0, pad / 2, 0, pad / 2)
            setOnClickListener {
                click()
                dismissAllowingStateLoss()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad / 2)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 8 * density
            }
            addView(TextView(context).apply {
                text = arguments?.getString("msg")
                textSize = 15f
                setTextColor(Color.parseColor("#333333"))
                setPadding(0, 0, 0, pad)
            })
            addView(LinearLayout(context).apply {
                addView(button(arguments?.getString("cancel") ?: "取消", Color.parseColor("#999999")) { callback?.onCancel() },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(button(arguments?.getString("ok") ?: "确定", Color.parseColor("#19C979")) { callback?.onOk() },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            })
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
