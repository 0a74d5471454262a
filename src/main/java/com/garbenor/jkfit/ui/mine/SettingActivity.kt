/*
 * Settings screen that links to the phone and password change pages and runs a two-step account
 * cancellation. The unregister row fetches a page URL from the server and opens it in H5Activity
 * under request code 1. When that page returns RESULT_OK, onActivityResult calls the cancellation
 * endpoint. On success it removes the stored token and userId, calls JkApplication.exit() and
 * opens LoginActivity. Both server calls treat codes 700 and 600 as an expired login and take that
 * same logout path.
 */
package com.garbenor.jkfit.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.H5Activity
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.extention.clickDelay
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SettingActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_setting
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity<ChangePhoneActivity>()
            }
        })

        findViewById<TextView>(R.id.tv_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity<ChangePwdActivity>()
            }
        })

        // Only this row, which starts a network request, goes through clickDelay; the other two
        // use plain listeners.
        findViewById<TextView>(R.id.tv_unregister).clickDelay {

            defaultScheduler(HttpManager.getH5(3)).subscribe(object : ResultDataSubscriber<String>(this) {
                override fun onSuccess(msg: String?, data: String?) {
                    // The returned string is the page URL. A null body opens nothing, but the
                    // loading dialog still closes.
                    data?.let {
                        // onActivityResult checks for request code 1 before cancelling the
                        // account.
                        startActivityForResult<H5Activity>(
                            1,
                            "title" to "注销账号",
                            "url" to data
                        )
                    }


                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        // An expired session removes token and userId, calls exit() on the
                        // application, then starts LoginActivity.
                        700, 600 -> {
                            //重新登录
                            SPUtils.instance()
                                .remove("token")
                                .remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> super.onError(code, msg)
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

            })


        }
    }

    override fun initView() {
    }

    /**
     * The cancellation page confirmed: the account is cancelled and the login dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Backing out of the page, or a result for any other request, leaves the account
        // untouched.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) return
        defaultScheduler(HttpManager.cancellation()).subscribe(object : ResultDataSubscriber<Any>(this) {
            override fun onSuccess(msg: String?, data: Any?) {
                dismissDialog()
                // The logout steps match the 700/600 path: the same two keys are removed, followed
                // by the same exit and login screen.
                myToast("注销成功")
                SPUtils.instance().remove("token").remove("userId").apply()
                (application as JkApplication).exit()
                startActivity<LoginActivity>()
            }

            override fun onError(code: Int, msg: String) {
                when (code) {
                    700, 600 -> {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    }
                    else -> super.onError(code, msg)
                }
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true
        })
    }
}
