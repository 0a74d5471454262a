/*
 * Lets the user change their password by requesting a verification code for the stored phone
 * number and then submitting the old password, the new password and that code. The countdown built
 * in initView gates the code button, which starts only after a successful code request and
 * restores the button when it finishes. Each request disables its button first and re-enables it
 * on any error. Error codes 700 and 600 remove the token and userId, call exit on the application
 * and open LoginActivity.
 */
package com.garbenor.jkfit.ui.mine

import android.os.CountDownTimer
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.md5
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_chang_pwd.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ChangePwdActivity : TransparentStatusBarActivity() {


    override fun setContentView() = R.layout.activity_chang_pwd
    /**
     * Assigned in initView and read in onDestroy, so initView must run before the activity is
     * destroyed or that access throws.
     */
    private lateinit var timer: CountDownTimer

    override fun initView() {
        // Runs for 60000 ms and ticks every 1000 ms; the label shows whole seconds left, so 59990
        // ms remaining reads "59s" because integer division truncates.
        timer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_code.text = "${millisUntilFinished / 1000}s"
            }

        }

    }

    override fun initClick() {
        tv_code.onClick {
            // Disabled before the request so repeated taps cannot send duplicate requests;
            // onSuccess leaves it disabled, and onFinish re-enables it when the countdown ends.
            tv_code.isEnabled = false
            val phone = SPUtils.instance().getString("userPhone")
            HttpManager.getCode(phone, 3)
                    .defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this@ChangePwdActivity) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            // The countdown starts only after the server accepts the code request.
                            timer.start()
                            dismissDialog()
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            // 600/700: clear the saved login and return to the login screen
                            if (code == 700 || code == 600) {
                                tv_code.isEnabled = true
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                                tv_code.isEnabled = true
                            }

                            dismissDialog()
                        }
                    })
        }
        tv_action.setOnClickListener {
            val newPassword = et_pwd_new.text.toString()
            // The checks run in a fixed order (new password length, then old versus new, then code
            // length), and the first failure shows its toast and stops the submit.
            if (newPassword.length < 6) {
                myToast("密码至少6位")
                return@setOnClickListener
            }
            val oldPwd = et_pwd_old.text.toString()
            // Compared as plain text before hashing.
            if (oldPwd == newPassword) {
                myToast("新旧密码不能相同")
                return@setOnClickListener
            }
            val captcha = et_code.text.toString()
            if (captcha.length != 6) {
                myToast("请输入6位验证码")
                return@setOnClickListener
            }

            tv_action.isEnabled = false
            // Both passwords are sent as md5 digests; the code is sent exactly as typed.
            HttpManager.updatePassword(oldPwd.md5(), newPassword.md5(), captcha)
                    .defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            myToast("修改成功")
                            finish()
                            dismissDialog()
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            // 600/700: clear the saved login and return to the login screen
                            if (code == 700 || code == 600) {
                                tv_action.isEnabled = true
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                                tv_action.isEnabled = true
                            }

                            dismissDialog()
                        }
                    })

        }
    }

    // The countdown stops with the screen.
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
