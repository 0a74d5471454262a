/*
 * Ends the start-training chain begun by CourseDetailActivity.startVideo: on success it opens
 * PreLoadActivity with the TrainInfo under the "course" extra; codes 700 and 600 clear the saved
 * login and go to LoginActivity, and other errors go to the base subscriber. Each path dismisses
 * the dialog that startVideo showed.
 */
package com.garbenor.jkfit.ui.course

import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.network.entity.TrainInfo
import com.garbenor.jkfit.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

class StartVideoSubscriber(private val activity: CourseDetailActivity,
                     private val showToast: Boolean) : ResultDataSubscriber<TrainInfo>(activity) {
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

    override fun onSuccess(msg: String?, data: TrainInfo?) {
        // The TrainInfo, even if null, is passed as is; PreLoadActivity must read it under the key
        // "course".
        activity.startActivity<PreLoadActivity>("course" to data)
        activity.dismissDialog()
    }

}
