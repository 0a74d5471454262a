/*
 * A centered dialog asking the user to accept the user agreement and the privacy policy. Each
 * bracketed title in the text is a tappable span that fetches a page address from getH5 and opens
 * it in H5Activity. Agreeing stores "isAgree" and calls onOk; declining finishes the host
 * activity.
 */
package com.garbenor.jkfit.dialog

import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.H5Activity
import kotlinx.android.synthetic.main.dialog_rule.*
import org.jetbrains.anko.startActivity

/**
 * 首次启动的用户协议与隐私政策确认
 */
class RuleDialog : BaseDialogFragment() {
    var callback: OnClickCallback? = null

    override fun setContentView(): Int = R.layout.dialog_rule

    override fun initView() {
        // Only the two buttons close it: back and outside touches are ignored.
        isCancelable = false
        val user = "《用户协议》"
        val privacy = "《隐私政策》"
        val content = "欢迎使用！在使用我们的服务前，请您仔细阅读${user}和${privacy}，" +
                "了解我们如何收集、使用和保护您的个人信息。点击“同意”即表示您已阅读并同意上述协议。"
        // Each span starts at its title's opening bracket and covers the title's full length,
        // brackets included.
        val userStart = content.indexOf(user)
        val privacyStart = content.indexOf(privacy)
        tv_content.text = SpanBuilder(content)
            .clickSpan(userStart, userStart + user.length, link(1, "用户协议"))
            .clickSpan(privacyStart, privacyStart + privacy.length, link(2, "隐私协议"))
            .color(requireContext(), userStart, userStart + user.length, R.color.colorPrimary)
            .color(requireContext(), privacyStart, privacyStart + privacy.length, R.color.colorPrimary)
            .build()
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        tv_content.movementMethod = LinkMovementMethod.getInstance()
        tv_cancel.setOnClickListener {
            // Declining closes the host activity along with the dialog.
            requireActivity().finish()
        }
        tv_action.setOnClickListener {
            // The flag is written before the callback runs, so code in onOk already sees it set.
            SPUtils.instance().put("isAgree", true).apply()
            callback?.onOk()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Fetches the page address of getH5 type [type] (1 user agreement, 2 privacy) and opens it.
     */
    private fun link(type: Int, title: String) = object : ClickableSpan() {
        override fun onClick(widget: View) {
            // The host must be a BaseActivity, because the loading dialog and the request are tied
            // to it rather than to this fragment.
            val activity = requireActivity() as BaseActivity
            activity.showDialog()
            HttpManager.getH5(type)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<String>(activity) {
                    override fun onSuccess(msg: String?, data: String?) {
                        activity.dismissDialog()
                        // A null address only closes the loading dialog and opens nothing.
                        data?.let { activity.startActivity<H5Activity>("title" to title, "url" to it) }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // The loading dialog also closes on failure, after the base handler runs.
                        activity.dismissDialog()
                    }
                })
        }
    }

    override fun setGravity(): Int = Gravity.CENTER

    interface OnClickCallback {
        fun onOk()
    }
}
