/*
 * Signs a user in by phone and password, by phone and SMS code, or through WeChat. On success it
 * stores the token, and for the phone logins the phone, then replaces itself with MainActivity.
 * isPwdLogin decides both which input showLoginType shows and which request tv_action builds. Both
 * phone requests pass through login, which turns the button back on whatever the outcome. A WeChat
 * account that has no bound phone is first sent to RegisterActivity in bind mode, and
 * onActivityResult finishes or drops that login.
 */
package com.garbenor.jkfit.ui.login

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.md5
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.MainActivity
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.WxLoginBean
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.wechat.WeChatSignIn
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 登录：密码登录、验证码登录、微信登录
 */
class LoginActivity : TransparentStatusBarActivity() {
    companion object {
        /**
         * Verification code type for an SMS login (register 2, password 3, forget 4).
         */
        private const val CODE_TYPE_LOGIN = 1
        /**
         * Request code of the bind screen; onActivityResult acts only on this code.
         */
        private const val REQUEST_BIND = 1
    }

    /**
     * true: phone + password; false: phone + SMS code.
     */
    private var isPwdLogin = true
    /**
     * Created in initView and started only after a code request succeeds; onDestroy cancels it.
     */
    private lateinit var timer: CountDownTimer

    override fun setContentView(): Int = R.layout.activity_login

    override fun initView() {
        useWhiteTitle()
        // Nothing lies behind the login screen.
        titleBar.showLeft(false)
        // isPwdLogin starts true, so password login is shown first.
        showLoginType()
        // Sixty seconds in one-second ticks. Each tick shows the whole seconds left, e.g. 42500 ms
        // left shows "42s", and onFinish turns the button back on.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_code.text = (millisUntilFinished / 1000).toString() + "s"
            }
        }
    }

    /**
     * Only visibility and the switch label change; text already typed in either field is kept.
     */
    private fun showLoginType() {
        if (isPwdLogin) {
            visible(et_pwd)
            gone(ll_code)
            tv_switch.text = "验证码登录"
        } else {
            gone(et_pwd)
            visible(ll_code)
            tv_switch.text = "密码登录"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks from writing to tv_code after the screen is gone.
        timer.cancel()
    }

    override fun initClick() {
        tv_switch.setOnClickListener {
            isPwdLogin = !isPwdLogin
            showLoginType()
        }
        tv_register.setOnClickListener {
            startActivity<RegisterActivity>("type" to RegisterActivity.TYPE_REGISTER)
        }
        tv_forget.setOnClickListener {
            // The typed phone is passed on as it stands, even if empty or not valid.
            startActivity<RegisterActivity>("type" to RegisterActivity.TYPE_FORGET, "phone" to et_phone.text.toString())
        }
        tv_code.onClick {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }
            // The button stays off while the request runs, so the code cannot be asked for twice.
            // On success the countdown turns it back on when it ends; on error it comes back at
            // once.
            tv_code.isEnabled = false
            defaultScheduler(HttpManager.getCode(phone, CODE_TYPE_LOGIN)).subscribe(object : ResultDataSubscriber<Any>(this@LoginActivity) {
                override fun isShowToast(): Boolean = true
                override fun onSuccess(msg: String?, data: Any?) {
                    timer.start()
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    tv_code.isEnabled = true
                    dismissDialog()
                }
            })
        }
        tv_action.onClick {
            val phone = et_phone.text.toString()
            // An empty phone and a malformed one get separate messages.
            if (phone.isEmpty()) {
                myToast("请输入手机号")
                return@onClick
            }
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }
            if (isPwdLogin) {
                val pwd = et_pwd.text.toString()
                if (pwd.isEmpty()) {
                    myToast("请输入密码")
                    return@onClick
                }
                // login turns the button back on after either a success or an error.
                tv_action.isEnabled = false
                // The password goes out as its md5 hash; code2 has no value of its own here.
                login(HttpManager.userLogin(pwd.md5(), phone, ""), phone)
            } else {
                val code = et_code.text.toString()
                if (code.isEmpty()) {
                    myToast("请输入验证码")
                    return@onClick
                }
                tv_action.isEnabled = false
                // Only the code and the phone are filled in; the other two arguments go out blank
                // and null.
                login(HttpManager.captchaLogin(code, phone, "", null), phone)
            }
        }
        tv_wx.clickDelay {
            // A null user means the WeChat authorization gave nothing back, and no request is
            // sent.
            WeChatSignIn.authorize { user ->
                if (user == null) {
                    myToast("微信登录失败")
                } else {
                    wxLogin(user.openid, user.nickname, user.sex, user.headimgurl)
                }
            }
        }
    }

    /**
     * Both phone logins answer the token.
     */
    private fun login(request: Flowable<ResultData<String>>, phone: String) {
        // The reply's data is the token; a null token is passed on as an empty string.
        defaultScheduler(request).subscribe(object : ResultDataSubscriber<String>(this) {
            override fun isShowToast(): Boolean = true
            override fun onSuccess(msg: String?, data: String?) {
                tv_action.isEnabled = true
                dismissDialog()
                loginSuccess(data ?: "", phone)
            }

            // No session to drop here: every error is shown as it is.
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                tv_action.isEnabled = true
                dismissDialog()
            }
        })
    }

    private fun wxLogin(openid: String, nickname: String, sex: Int, avatar: String) {
        defaultScheduler(HttpManager.wxLogin(openid, null, nickname, sex, avatar)).subscribe(object : ResultDataSubscriber<WxLoginBean>(this) {
            override fun isShowToast(): Boolean = true
            override fun onSuccess(msg: String?, data: WxLoginBean?) {
                dismissDialog()
                // With no data, the dialog closes and nothing else happens.
                if (data == null) return
                // "1" means the WeChat account already has a phone, so the returned token is used
                // directly.
                if (data.isBind == "1") {
                    loginSuccess(data.token, null)
                } else {
                    // Not bound yet: a phone is bound first with the temporary token, and the
                    // real token comes back as the result.
                    startActivityForResult<RegisterActivity>(REQUEST_BIND, "type" to RegisterActivity.TYPE_BIND,
                            "token" to data.token, "openid" to openid)
                }
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                dismissDialog()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored here.
        if (requestCode == REQUEST_BIND) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful binding returns the new token in the "token" extra.
                loginSuccess(data?.getStringExtra("token") ?: "", null)
            } else {
                // The binding screen stored the temporary token; it must not count as a login.
                SPUtils.instance().remove("token").apply()
            }
        }
    }

    /**
     * Stores the login and opens the main screen. The phone of a WeChat login is stored by
     * MainActivity from the user info.
     */
    private fun loginSuccess(token: String, phone: String?) {
        // Stored under "token", the key GuideActivity checks to choose between the login screen
        // and the main screen.
        SPUtils.instance().put("token", token).apply()
        phone?.let { SPUtils.instance().put("userPhone", it).apply() }
        // finish removes the login screen, so going back from the main screen does not return
        // here.
        startActivity<MainActivity>()
        finish()
    }
}
