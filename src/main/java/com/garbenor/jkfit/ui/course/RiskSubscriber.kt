/*
 * Decides whether to warn before training: after the riskInfo request, a state of 1 shows
 * RiskDialog with the returned text and starts the video only from its callback, while any other
 * state, or no data, calls startVideo at once. Error handling matches the other course
 * subscribers, with codes 700 and 600 ending the session.
 */
package com.garbenor.jkfit.ui.course

import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.dialog.RiskDialog
import com.garbenor.jkfit.network.entity.RiskInfo
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.interfaces.StringCallback

import org.jetbrains.anko.startActivity

class RiskSubscriber(private val activity: CourseDetailActivity,
                     private val showToast: Boolean) : ResultDataSubscriber<RiskInfo>(activity) {
    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        when (code) {
            700, 600 -> {
                // clear the saved login and return to the login screen
                SPUtils.instance().remove("token")
                        .remove("userId")
                        .apply()
                (activity.application as JkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> {
                super.onError(code, msg)
            }
        }
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: RiskInfo?) {
        if (data?.state == 1) {
            RiskDialog.show(activity.supportFragmentManager, data.riskInfo, object : StringCallback {
                override fun onResult(rst: String) {
                    //提示语意思是询问是否继续训练，点击确定继续训练
                    activity.startVideo()
                }
            })
        } else {
            // Also reached when data is null, because null?.state is not equal to 1.
            activity.startVideo()
        }
        activity.dismissDialog()
    }

}
