/*
 * Handles the reply to a favourite toggle sent from CourseDetailActivity: on success it flips the
 * course's isCollect flag and swaps the star icon, and on error it defers to the base subscriber
 * or, for codes 700 and 600, ends the session. Every path re-enables iv_collected, which the
 * activity disables before sending, and dismisses the dialog.
 */
package com.garbenor.jkfit.ui.course

import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.ui.login.LoginActivity

import kotlinx.android.synthetic.main.activity_course_deatil.*

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class CollectSubscriber(private val activity: CourseDetailActivity,
                          private val showToast: Boolean) : ResultDataSubscriber<Any>(activity) {
    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        when (code) {
            700, 600 -> {
                activity.iv_collected.isEnabled = true
                // clear the saved login and return to the login screen
                SPUtils.instance().remove("token")
                        .remove("userId")
                        .apply()
                (activity.application as JkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> {
                super.onError(code, msg)
                activity.iv_collected.isEnabled = true
            }
        }
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: Any?) {
        activity.iv_collected.isEnabled = true
        // Flips locally without reloading: "1" becomes "0", and anything else, such as "0",
        // becomes "1"; if course is null nothing is stored and the icon below falls to star_empty.
        activity.course?.isCollect = if (activity.course?.isCollect == "1") "0" else "1"
        activity.iv_collected.imageResource = if (activity.course?.isCollect == "1") R.mipmap.star_red else R.mipmap.star_empty
        activity.dismissDialog()
    }

}
