/*
 * A centered message dialog whose confirm and cancel buttons call onOk or onCancel on the callback
 * and then close.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import kotlinx.android.synthetic.main.dialog_tip.*

/**
 * 提示对话框：arguments 给出 "msg"，以及可选的按钮文字 "ok"、"cancel"
 */
class TipDialog : BaseDialogFragment() {
    companion object {
        fun show(fm: FragmentManager, msg: String, callback: OnClickCallback, ok: String? = null) {
            val dialog = TipDialog()
            // show never puts "cancel", so dialogs opened through it get the default cancel label.
            // A null ok falls back to "确定".
            dialog.arguments = bundleOf("msg" to msg, "ok" to ok)
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "tip")
        }
    }

    // Set through show or setCallback; if neither ran, the buttons only close the dialog.
    private var callback: OnClickCallback? = null

    override fun setContentView(): Int = R.layout.dialog_tip

    override fun initView() {
        tv_msg.text = arguments?.getString("msg")
        tv_action.text = arguments?.getString("ok") ?: "确定"
        tv_cancel.text = arguments?.getString("cancel") ?: "取消"
        // Each button tells the callback first, then closes.
        tv_action.setOnClickListener {
            callback?.onOk()
            dismissAllowingStateLoss()
        }
        tv_cancel.setOnClickListener {
            callback?.onCancel()
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int = Gravity.CENTER

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    interface OnClickCallback {
        fun onOk()
        fun onCancel()
    }
}
