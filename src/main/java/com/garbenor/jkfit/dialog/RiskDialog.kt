/*
 * A centered dialog showing the risk text passed to show. Cancel closes it; confirm calls the
 * callback with "ok" and then closes.
 */
package com.garbenor.jkfit.dialog

import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_risk.*

/**
 * 运动风险提示，确认后继续训练
 */
class RiskDialog : BaseDialogFragment() {
    companion object {
        fun show(fm: FragmentManager, riskInfo: String, callback: StringCallback) {
            val dialog = RiskDialog()
            // The text is kept in arguments, while the callback is a plain field set here.
            dialog.arguments = bundleOf("riskInfo" to riskInfo)
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "risk")
        }
    }

    var callback: StringCallback? = null

    override fun setContentView(): Int = R.layout.dialog_risk

    override fun initView() {
        // A missing argument leaves the text view empty.
        tv_content.text = arguments?.getString("riskInfo")
        // A long notice scrolls inside its capped height.
        tv_content.movementMethod = ScrollingMovementMethod.getInstance()
        tv_cancel.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            // Callers only need to hear the confirmation; the text itself is not used.
            callback?.onResult("ok")
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int = Gravity.CENTER
}
