/*
 * Changes the account's phone number. The user asks for an SMS code for the new number, then sends
 * the number and the code through updatePhone. The code button is off while its request runs;
 * after a success, a 60-second countdown created in initView turns it back on, and onDestroy
 * cancels that countdown. A successful change writes the new number to "userPhone". Both requests
 * treat error codes 600 and 700 as a lost session: they remove token and userId, call exit on the
 * application and open LoginActivity. Any other error goes to the base handling with its toast
 * turned on.
 */
package com.garbenor.jkfit.ui.mine

import android.os.CountDownTimer
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_change_phone.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 修改手机号：新手机号和发到新手机号的验证码
 */
class ChangePhoneActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_change_phone
    private lateinit var timer: CountDownTimer

    override fun initView() {
        // 1000 * 60 = 60000 ms in one-second ticks; each tick shows the whole seconds left, e.g.
        // 30900 ms shows "30s".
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

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks from writing to tv_code after the screen has closed.
        timer.cancel()
    }

    override fun initClick() {
        tv_code.onClick {
            val phone = et_phone.text.toString()
            // The number is checked before the button is turned off, so bad input never leaves it
            // disabled.
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }
            tv_code.isEnabled = false
            // The new phone is asked for its code as a phone being bound (type 2, as the WeChat
            // binding does).
            HttpManager.getCode(phone, 2)
                    .defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this@ChangePhoneActivity) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            timer.start()
                            dismissDialog()
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            // The button comes back on every error, before the session check runs.
                            tv_code.isEnabled = true
                            // 600/700: clear the saved login and return to the login screen
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                            }
                            dismissDialog()
                        }
                    })
        }
        tv_action.setOnClickListener {
            val phone = et_phone.text.toString()
            // The same phone check runs again here, because the number can be edited after the
            // code was sent.
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }
            val captcha = et_code.text.toString()
            // Exactly six characters are required, e.g. "12345" is rejected here and no request is
            // sent.
            if (captcha.length != 6) {
                myToast("请输入6位验证码")
                return@setOnClickListener
            }
            // Turned back on only by an error; a success closes the screen.
            tv_action.isEnabled = false
            HttpManager.updatePhone(phone, captcha)
                    .defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            // The new number is stored before finish, so it is already in SPUtils
                            // when the screen closes.
                            SPUtils.instance().put("userPhone", phone).apply()
                            myToast("修改成功")
                            finish()
                            dismissDialog()
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            tv_action.isEnabled = true
                            // 600/700: clear the saved login and return to the login screen
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                            }
                            dismissDialog()
                        }
                    })
        }
    }
}
