/*
 * One screen runs three flows, chosen by the "type" extra: registering a new account, resetting a
 * password, and binding a phone number for a caller that passes in a token. initView shapes the
 * layout and title for the flow and builds the countdown that tv_code shows after a code request
 * succeeds. initClick checks the form and hands it to next, which calls bindPhone for the bind
 * flow and register for the other two. Each server callback handles codes 700 and 600 by clearing
 * the saved token and userId, calling exit on the application and opening LoginActivity. Other
 * errors go to the subscriber's default handling.
 */
package com.garbenor.jkfit.ui.login

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.md5
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.H5Activity
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.utils.extention.clickDelay

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class RegisterActivity : TransparentStatusBarActivity() {
    /**
     * These values are passed to the server as the request type. getCode never receives TYPE_BIND,
     * because the bind flow sends TYPE_REGISTER in its place.
     */
    companion object {
        const val TYPE_BIND = 5
        const val TYPE_REGISTER = 2
        const val TYPE_FORGET = 4
    }

    /**
     * 注册忘记密码
     */
    private val type:Int by lazy { intent.getIntExtra("type",TYPE_REGISTER)}
    /**
     * Missing extras become empty strings, so next always has a non-null token to store for the
     * bind request.
     */
    private val openid:String by lazy { intent.getStringExtra("openid")?:"" }
    private val token:String by lazy { intent.getStringExtra("token")?:"" }
    /**
     * This may be null, and then the phone field starts empty.
     */
    private val phone:String? by lazy { intent.getStringExtra("phone") }
    /**
     * initView assigns the timer and onDestroy cancels it, so initView must run before the
     * activity is destroyed.
     */
    lateinit var timer:CountDownTimer

    override fun setContentView(): Int = R.layout.activity_register

    override fun initView() {
        useWhiteTitle()
        et_phone.setText(phone)
        // The when result becomes the screen title. Binding hides the password, cancel and
        // visibility controls. Registering hides the title bar's left button. Password reset keeps
        // the default layout.
        title = when(type){
            TYPE_BIND->{//绑定注册
                gone(et_pwd)
                gone(tv_cancel)
                gone(cb_pwd_visible)
                visible(et_invite_code)
                tv_action.text = "确认绑定"
                "绑定手机"
            }
            TYPE_FORGET->"忘记密码"
            else->{
                titleBar.showLeft(false)
                visible(et_invite_code)
                "注册"
            }
        }
        // The timer runs for 60 seconds with one-second ticks. onFinish re-enables tv_code, which
        // was disabled when the code was requested.
        timer = object :CountDownTimer(60000,1000){
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 59500 ms left shows as "59s".
                tv_code.text = (millisUntilFinished/1000).toString()+"s"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    override fun initClick() {
        tv_cancel.setOnClickListener {
            finish()
        }
        // The checks run in order, and the first one that fails shows a toast and stops the
        // submit.
        tv_action.onClick {
            if(!cb_rule.isChecked){
                myToast("请阅读并同意用户协议和隐私协议")
                return@onClick
            }
            val phone = et_phone.text.toString()
            if(!phone.isValidPhone()){
                myToast("请输入正确的手机号")
                return@onClick
            }
            val code = et_code.text.toString()
            if(code.length != 6){
                myToast("请输入6位验证码")
                return@onClick
            }
            val pwd = et_pwd.text.toString()
            // The password is only checked outside the bind flow, because binding hides et_pwd.
            if(type != TYPE_BIND && pwd.length < 6){
                myToast("密码至少6位")
                return@onClick
            }
            val inviteCode = et_invite_code.text.toString()
            // The invite code is optional. An empty code passes, and any other code must be
            // exactly 6 characters.
            if(inviteCode.isNotEmpty() && inviteCode.length != 6 ){
                myToast("邀请码有误")
                return@onClick
            }
            next(phone,pwd,code,inviteCode)
        }
        cb_pwd_visible.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // After the transformation changes, this moves the cursor back to the end of the text.
            et_pwd.setSelection(et_pwd.text.length)
        }
        tv_code.onClick {
            val phone = et_phone.text.toString()
            if(!phone.isValidPhone()){
                myToast("请输入正确的手机号")
                return@onClick
            }
            // The button is disabled before the request so repeated taps do not send it again. An
            // error re-enables it right away. After a success it stays disabled until the timer
            // finishes.
            tv_code.isEnabled = false
            // The bind flow requests its code with TYPE_REGISTER, so the bind type value never
            // reaches getCode.
            defaultScheduler(HttpManager.getCode(phone,if(type != TYPE_BIND) type else TYPE_REGISTER)).subscribe(object : ResultDataSubscriber<Any>(this@RegisterActivity) {
                override fun isShowToast(): Boolean = true
                override fun onSuccess(msg: String?, data: Any?) {
                    timer.start()
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    //700、600：清除登录信息并返回登录页
                    if(code == 700 || code == 600){
                        tv_code.isEnabled = true
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                        tv_code.isEnabled = true
                    }
                    dismissDialog()
                }
            })
        }
        tv_privacy_rule.clickDelay {
            // The privacy page is fetched with TYPE_REGISTER (2) as the H5 type and opened with
            // request code 1. The user agreement below uses type 1 and request code 2.
            defaultScheduler(HttpManager.getH5(TYPE_REGISTER)).subscribe(object : ResultDataSubscriber<String>(this) {
                override fun isShowToast(): Boolean = true
                override fun onSuccess(msg: String?, data: String?) {
                    // When the server returns no URL, no page opens, but the dialog is still
                    // dismissed.
                    data?.let {
                        startActivityForResult<H5Activity>(1,"title" to "隐私协议","url" to it)
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if(code == 700 || code == 600){
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
        }

        tv_user_rule.clickDelay {
            defaultScheduler(HttpManager.getH5(1)).subscribe(object : ResultDataSubscriber<String>(this) {
                override fun isShowToast(): Boolean = true
                override fun onSuccess(msg: String?, data: String?) {
                    data?.let {
                        startActivityForResult<H5Activity>(2,"title" to "用户协议","url" to it)
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if(code == 700 || code == 600){
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
        }
    }

    private fun next(phone: String, pwd: String, code: String, inviteCode: String?) {
        // The button stays disabled while the request runs. Success finishes the activity, and
        // every error path turns the button back on.
        tv_action.isEnabled = false
        if(type == TYPE_BIND){
            // The caller's token is saved before bindPhone runs. Every error path overwrites it
            // with an empty string, so a failed bind does not leave it stored.
            SPUtils.instance().put("token",token).apply()
            // An empty invite code is sent as null rather than as an empty string.
            defaultScheduler(HttpManager.bindPhone(phone,code,if(inviteCode.isNullOrEmpty()) null else inviteCode)).subscribe(object : ResultDataSubscriber<String>(this) {
                override fun isShowToast(): Boolean = true
                // The data returned by a successful bind goes back to the caller as RESULT_OK with
                // a "token" extra, which is an empty string when the server returned null.
                override fun onSuccess(msg: String?, token: String?) {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("token",token?:"")
                    })
                    myToast("绑定成功")
                    finish()
                    dismissDialog()
                }
                override fun onError(code: Int, msg: String) {
                    if(code == 700 || code == 600){
                        SPUtils.instance().put("token","").apply()
                        tv_action.isEnabled = true
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                        SPUtils.instance().put("token","").apply()
                        tv_action.isEnabled = true
                    }
                    dismissDialog()
                }
            })
            return
        }
        // Only the MD5 hash of the password is sent, along with the location held in
        // JkApplication.lat and lon. The bind flow returned earlier, so type here is TYPE_REGISTER
        // or TYPE_FORGET and openid is passed as null.
        defaultScheduler(HttpManager.register(type,phone, pwd.md5(),code,if(inviteCode.isNullOrEmpty()) null else inviteCode,if(type==TYPE_BIND) openid else null,JkApplication.lat, JkApplication.lon)).subscribe(object : ResultDataSubscriber<Any>(this) {
            override fun isShowToast(): Boolean = true
            override fun onSuccess(msg: String?, data: Any?) {
                // TYPE_REGISTER shows the registration success message, and any other type shows
                // the password-change message.
                myToast("${if(type == TYPE_REGISTER) "注册" else "密码修改"}成功")
                finish()
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                if(code == 700 || code == 600){
                    tv_action.isEnabled = true
                    SPUtils.instance().remove("token").remove("userId").apply()
                    (application as JkApplication).exit()
                    startActivity<LoginActivity>()
                }else{
                    super.onError(code, msg)
                    tv_action.isEnabled = true
                }
                dismissDialog()
            }
        })
    }
}
