/*
 * Adapts a ResultDataSubscriber to a fragment, dismissing its dialog before the success callback
 * runs. An error whose message equals TOKEN_INVALID clears the stored token and userId, calls exit
 * on the JkApplication and opens LoginActivity, while any other error goes to the base handler.
 */
package com.garbenor.jkfit.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class FragmentResultSubscriber(
    private val fragment: BaseFragment,
    private val success: ((msg: String?, data: Any?) -> Unit),
    private val showToast: Boolean,
    helper: RequestHelper
) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {

        fragment.dismissDialog()
        success(msg, data)
    }

    override fun isShowToast(): Boolean =showToast

    override fun onError(code: Int, msg: String) {
        // Chooses the case by message text, not by code as ActivityResultSubscriber does.
        if (msg == "TOKEN_INVALID") {
            SPUtils.instance().remove("token").remove("userId").apply()

            (fragment.activity!!.application as JkApplication).exit()
            fragment.requireActivity().startActivity<LoginActivity>()

        } else {
            super.onError(code, msg)
        }

        fragment.dismissDialog()
    }
}
