/*
 * Adapts a ResultDataSubscriber to an activity. A successful result goes to the success callback.
 * Error codes 700 and 600 clear the stored token and userId, call exit on the JkApplication and
 * open LoginActivity, while other codes go to the base handler. The activity's dialog is dismissed
 * after either outcome.
 */
package com.garbenor.jkfit.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class ActivityResultSubscriber(
    private val success : ((msg: String?, data: Any?) -> Unit),
    private val activity: BaseActivity,
    private val showToast : Boolean,
    helper: RequestHelper
) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {

        success(msg,data)
        // Dismissed only after the callback, so the dialog stays up while success runs.
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean =showToast


    override fun onError(code: Int, msg: String) {
        when (code) {
            700, 600 -> {

                SPUtils.instance().remove("token").remove("userId").apply()

                 (activity.application as JkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> {
                super.onError(code, msg)
            }
        }
        activity.dismissDialog()
    }
}
