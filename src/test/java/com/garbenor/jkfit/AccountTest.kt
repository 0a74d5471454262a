/*
 * Robolectric tests of the account flows against the test backend in server. They cover password,
 * SMS and WeChat login, registration, password reset, phone and password changes, logout, account
 * cancellation, session expiry and three dialogs. The j-numbered tests walk each job from screen
 * input to the result. The tests check the result in SPUtils and also by calling the backend
 * directly with the stored token. The later tests check the order of form checks, backend refusals
 * and error paths. Local helpers fill several fields at once, read the SMS code the backend
 * recorded for a phone, and start an H5 page as if for a result.
 */
package com.garbenor.jkfit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.md5
import com.garbenor.jkfit.dialog.ChooseYearDialog
import com.garbenor.jkfit.dialog.LoginRuleDialog
import com.garbenor.jkfit.dialog.MsgDialog
import com.garbenor.jkfit.ui.H5Activity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.login.RegisterActivity
import com.garbenor.jkfit.ui.mine.ChangePhoneActivity
import com.garbenor.jkfit.ui.mine.ChangePwdActivity
import com.garbenor.jkfit.ui.mine.SettingActivity
import com.garbenor.jkfit.utils.interfaces.StringCallback
import com.garbenor.jkfit.wechat.WeChatSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

class AccountTest : AppTest() {
    /**
     * A phone with no account in the backend's seed data: the reset test expects "该手机号未注册" for it.
     * j04 binds it and j05 registers it.
     */
    private val newPhone = "13900000009"

    /**
     * Takes id-to-text pairs, so one call can fill several EditTexts.
     */
    private fun Activity.fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /** Taps the screen's "get code" button and gives the code the backend sent to [phone]. */
    private fun Activity.sendCode(phone: String): String {
        click(R.id.tv_code)
        // Waits first for the backend to hold a code for the phone, then for the screen's
        // countdown: the button disabled and its text ending in "s". This shows the app itself
        // accepted the send before the code is used. The second read cannot be null, because the
        // first wait ensured a code exists.
        waitUntil("an SMS code") { server.smsCode(phone) != null }
        waitUntil("the countdown") { !findViewById<View>(R.id.tv_code).isEnabled && findViewById<TextView>(R.id.tv_code).text.endsWith("s") }
        return server.smsCode(phone)!!
    }

    /**
     * Logs in on the backend directly with an empty token and the md5 of the password; true only
     * when the answer's code is 200.
     */
    private fun canLogIn(phone: String, pwd: String) =
        server.request("base/appUser/loginPassword", "", "phone" to phone, "password" to pwd.md5())["code"].asInt == 200

    /**
     * Last path segment of the intent's url extra, e.g. ".../files/privacy.html" gives
     * "privacy.html".
     */
    private fun url(intent: Intent) = intent.getStringExtra("url")!!.substringAfterLast('/')

    /** Starts the H5 page [caller] asked for with startActivityForResult. */
    private fun h5ForResult(caller: Activity): H5Activity {
        val controller = Robolectric.buildActivity(H5Activity::class.java, askedFor<H5Activity>())
        // Setting the calling activity lets the page's setResult be handed back to caller by
        // returnResult.
        shadowOf(controller.get()).setCallingActivity(caller.componentName)
        return controller.setup().get()
    }

    /** The login screen a later start (terms agreed, guide seen) leads to without a token. */
    private fun loginFromSplash(): LoginActivity {
        // isAgree true and isFirst false make splash skip the terms and guide steps and go
        // straight to login, since no token is stored.
        SPUtils.instance().put("isAgree", true).put("isFirst", false).apply()
        splash()
        return next<LoginActivity>()
    }

    // ---- jobs

    @Test
    fun j02_passwordLoginStoresSessionAndOpensMain() {
        val login = start<LoginActivity>()
        login.fill(R.id.et_phone to SEED_PHONE, R.id.et_pwd to SEED_PASSWORD)
        login.click(R.id.tv_action)
        next<MainActivity>()
        // The login screen finishes once main opens.
        assertTrue(login.isFinishing)
        val sp = SPUtils.instance()
        assertEquals(SEED_PHONE, sp.getString("userPhone"))
        // userId is stored after the login itself, so it is waited for rather than read at once.
        waitUntil("userId") { sp.getString("userId") == "1" }
        assertEquals(200, server.request("base/appUser/userInfo", sp.getString("token"))["code"].asInt)
    }

    @Test
    fun j03_smsLoginWithCodeFromBackend() {
        val login = start<LoginActivity>()
        // Switches the same form to code login; et_code is then read instead of et_pwd.
        tap("验证码登录")
        login.fill(R.id.et_phone to SEED_PHONE)
        login.fill(R.id.et_code to login.sendCode(SEED_PHONE))
        login.click(R.id.tv_action)
        next<MainActivity>()
        assertEquals(200, server.request("base/appUser/userInfo", SPUtils.instance().getString("token"))["code"].asInt)
    }

    @Test
    fun j04_weChatLoginBindsAPhoneThenOpensMain() {
        val login = loginFromSplash()
        tap("微信登录")
        // An unbound WeChat account first lands on RegisterActivity in bind mode, titled "绑定手机"
        // with no password field.
        val bind = next<RegisterActivity>()
        assertEquals("绑定手机", bind.title)
        assertEquals(View.GONE, bind.findViewById<View>(R.id.et_pwd).visibility)
        bind.fill(R.id.et_phone to newPhone)
        bind.fill(R.id.et_code to bind.sendCode(newPhone))
        bind.click(R.id.cb_rule)
        tap("确认绑定")
        // The bind screen's result goes back to login, and login then opens main.
        returnResult(bind, login)
        next<MainActivity>()
        waitUntil("the bound phone") { SPUtils.instance().getString("userPhone") == newPhone }
        val info = server.request("base/appUser/userInfo", SPUtils.instance().getString("token"))["data"].asJsonObject
        // The new account takes its name and head image from the WeChat user.
        assertEquals(WeChatSignIn.user.nickname, info["name"].asString)
        assertEquals(WeChatSignIn.user.headimgurl, info["headImg"].asString)
    }

    @Test
    fun j05_registerWithInviteCode() {
        start<LoginActivity>()
        tap("没有账号？立即注册")
        val register = next<RegisterActivity>()
        register.fill(R.id.et_phone to newPhone)
        register.fill(R.id.et_code to register.sendCode(newPhone), R.id.et_pwd to "abc123", R.id.et_invite_code to "JK0001")
        register.click(R.id.cb_rule)
        register.click(R.id.tv_action)
        waitToast("注册成功")
        assertTrue(register.isFinishing)
        val token = server.request("base/appUser/loginPassword", "", "phone" to newPhone, "password" to "abc123".md5())["data"].asString
        // The account registered with the invite code shows "健身达人" as its inviter on the backend.
        assertEquals("健身达人", server.request("base/appUser/peopleList", token)["data"].asJsonObject["invite"].asString)
    }

    @Test
    fun j06_resetForgottenPasswordThenLogInWithIt() {
        val login = start<LoginActivity>()
        login.fill(R.id.et_phone to SEED_PHONE)
        tap("忘记密码")
        val reset = next<RegisterActivity>()
        // The phone typed on the login screen is carried over to the reset screen.
        assertEquals(SEED_PHONE, reset.findViewById<EditText>(R.id.et_phone).text.toString())
        reset.fill(R.id.et_code to reset.sendCode(SEED_PHONE), R.id.et_pwd to "654321")
        reset.click(R.id.cb_rule)
        reset.click(R.id.tv_action)
        waitToast("密码修改成功")
        assertTrue(reset.isFinishing)
        // The login screen is still open after the reset, so the new password is typed there.
        login.fill(R.id.et_pwd to "654321")
        login.click(R.id.tv_action)
        next<MainActivity>()
    }

    @Test
    fun j07_userAgreementOpensInH5Page() {
        mineTab()
        tap("用户协议")
        val page = next<H5Activity>()
        assertEquals("用户协议", page.title)
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl.endsWith("files/user_agreement.html"))
        // The action button stays hidden on the agreement page; the cancellation page shows it
        // (see the test at the end).
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_action).visibility)
    }

    @Test
    fun j08_deadTokenAtStartClearsSessionAndOpensLogin() {
        loggedIn()
        SPUtils.instance().put("isFirst", false).put("userId", "1").apply()
        server.expireSessions()
        splash()
        // With a stored but expired token, splash still opens main. Main's first request then
        // fails, which clears token and userId, opens login and finishes main.
        val main = next<MainActivity>()
        next<LoginActivity>()
        assertEquals("", SPUtils.instance().getString("token"))
        assertEquals("", SPUtils.instance().getString("userId"))
        assertTrue(main.isFinishing)
    }

    @Test
    fun j09_logoutAfterConfirming() {
        mineTab()
        tap("退出登录")
        tap("取消")
        // Cancelling the confirm dialog starts nothing and keeps the token.
        nothingStarted()
        assertTrue(SPUtils.instance().getString("token").isNotEmpty())
        tap("退出登录")
        view("确认退出登录吗？")
        tap("确定")
        next<LoginActivity>()
        assertEquals("", SPUtils.instance().getString("token"))
        assertTrue(main.isFinishing)
    }

    @Test
    fun j10_cancelAccountThroughConfirmedPage() {
        loggedIn()
        val setting = start<SettingActivity>()
        tap("注销账号")
        val page = h5ForResult(setting)
        assertEquals("注销账号", page.title)
        assertEquals("cancellation.html", url(page.intent))
        tap("确认")
        // Confirming on the page and handing its result to the settings screen is what opens login
        // and finishes settings.
        returnResult(page, setting)
        next<LoginActivity>()
        assertTrue(setting.isFinishing)
        waitToast("注销成功")
        // The backend no longer accepts the old credentials.
        assertFalse(canLogIn(SEED_PHONE, SEED_PASSWORD))
    }

    @Test
    fun j11_changePhoneWithCodeSentToNewPhone() {
        val token = loggedIn()
        start<SettingActivity>()
        tap("更换手机号")
        val change = next<ChangePhoneActivity>()
        change.fill(R.id.et_phone to newPhone)
        // The code goes to the new phone, not to the stored one.
        change.fill(R.id.et_code to change.sendCode(newPhone))
        change.click(R.id.tv_action)
        waitToast("修改成功")
        assertEquals(newPhone, SPUtils.instance().getString("userPhone"))
        // The token from before the change still works for userInfo, which reports the new phone.
        assertEquals(newPhone, server.request("base/appUser/userInfo", token)["data"].asJsonObject["phone"].asString)
    }

    @Test
    fun j12_changePasswordWithCodeSentToStoredPhone() {
        loggedIn()
        start<SettingActivity>()
        tap("修改密码")
        val change = next<ChangePwdActivity>()
        // No phone is typed: the code is sent to the phone loggedIn stored.
        change.fill(R.id.et_code to change.sendCode(SEED_PHONE), R.id.et_pwd_old to SEED_PASSWORD, R.id.et_pwd_new to "654321")
        change.click(R.id.tv_action)
        waitToast("修改成功")
        assertTrue(change.isFinishing)
        assertTrue(canLogIn(SEED_PHONE, "654321"))
    }

    @Test
    fun j58_loginRuleDialogShowsLinkOrHtmlUnderItsTypesTitle() {
        val host = start<LoginActivity>()
        // Given a url, the dialog loads it into a WebView under the title for its type.
        LoginRuleDialog.show(host.supportFragmentManager, server.baseUrl + "files/privacy.html", LoginRuleDialog.TYPE_PRIVACY)
        idle()
        assertEquals("隐私协议", view("隐私协议").text)
        val web = shownViews().filterIsInstance<WebView>().last()
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("privacy.html"))
        tap("关闭")
        LoginRuleDialog.show(host.supportFragmentManager, "<p>运动前请热身</p>", LoginRuleDialog.TYPE_SAFE)
        idle()
        view("运动安全告知书")
        // Given an HTML fragment, the dialog loads it as data whose end is "<body>" followed by
        // the fragment.
        assertTrue(shadowOf(shownViews().filterIsInstance<WebView>().last()).lastLoadDataWithBaseURL.data.endsWith("<body><p>运动前请热身</p>"))
    }

    @Test
    fun j58_chooseYearDialogAnswersAllOrAYear() {
        val host = start<LoginActivity>()
        val answers = ArrayList<String>()
        fun pick(item: String?) {
            ChooseYearDialog().apply { callback = StringCallback { answers += it } }.show(host.supportFragmentManager, "year")
            idle()
            item?.let { tap(it) }
            tap("确定")
        }
        val lastYear = "${Calendar.getInstance()[Calendar.YEAR] - 1}年"
        // Confirming with no pick answers "全部"; picking an item answers its text, e.g. last year
        // followed by 年.
        pick(null)
        pick(lastYear)
        assertEquals(listOf("全部", lastYear), answers)
    }

    @Test
    fun j58_msgDialogClosesByItself() {
        val host = start<LoginActivity>()
        var closed = false
        MsgDialog().apply {
            arguments = bundleOf("msg" to "已提交")
            setDismissCallback(object : MsgDialog.OnDismiss {
                override fun onDismiss() { closed = true }
            })
        }.show(host.supportFragmentManager, "msg")
        idle()
        view("已提交")
        // idleFor moves the main looper's clock on by three seconds, so the timer fires without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(closed)
        assertFalse(shows("已提交"))
        // The app sent to the background (its state saved) within the three seconds: it closes all
        // the same. A screen left within them takes the timer with it.
        closed = false
        val background = Robolectric.buildActivity(LoginActivity::class.java).setup()
        MsgDialog().apply {
            setDismissCallback(object : MsgDialog.OnDismiss {
                override fun onDismiss() { closed = true }
            })
        }.show(background.get().supportFragmentManager, "msg")
        idle()
        background.pause().saveInstanceState(Bundle()).stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(closed)
        val left = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // This block makes no assertion: it passes when the timer running out after destroy raises
        // nothing.
        MsgDialog().show(left.get().supportFragmentManager, "msg")
        idle()
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        background.destroy()
    }

    // ---- rules, branches and error paths

    @Test
    fun loginFormChecksPhoneThenPasswordOrCode() {
        val login = start<LoginActivity>()
        // Each toast is read right after the tap, so these checks run on the device before any
        // request. Their order is phone missing, phone format, then password, or in code mode the
        // code.
        login.click(R.id.tv_action)
        assertEquals("请输入手机号", toast())
        login.fill(R.id.et_phone to "1380000")
        login.click(R.id.tv_action)
        assertEquals("请输入正确的手机号", toast())
        login.fill(R.id.et_phone to SEED_PHONE)
        login.click(R.id.tv_action)
        assertEquals("请输入密码", toast())
        tap("验证码登录")
        login.click(R.id.tv_action)
        assertEquals("请输入验证码", toast())
        nothingStarted()
    }

    @Test
    fun loginRefusedByBackendForWrongPasswordOrCode() {
        val login = start<LoginActivity>()
        login.fill(R.id.et_phone to SEED_PHONE, R.id.et_pwd to "wrong1")
        login.click(R.id.tv_action)
        waitToast("密码错误")
        // After the refusal the action button is enabled again for another try.
        assertTrue(login.findViewById<View>(R.id.tv_action).isEnabled)
        tap("验证码登录")
        login.sendCode(SEED_PHONE)
        login.fill(R.id.et_code to "000000")
        login.click(R.id.tv_action)
        waitToast("验证码错误")
        nothingStarted()
        assertEquals("", SPUtils.instance().getString("token"))
    }

    @Test
    fun registerFormChecksInOrderThenBackendRefusesTakenPhone() {
        val register = start<RegisterActivity>("type" to RegisterActivity.TYPE_REGISTER)
        fun says(text: String) {
            register.click(R.id.tv_action)
            assertEquals(text, toast())
        }
        // Order of checks: agreement, phone format, a 6-digit code, a password of at least 6, then
        // the invite code. "JK01" is refused here, while "JK0001" passes in j05.
        says("请阅读并同意用户协议和隐私协议")
        register.click(R.id.cb_rule)
        register.fill(R.id.et_phone to "23800000000")
        says("请输入正确的手机号")
        register.fill(R.id.et_phone to SEED_PHONE, R.id.et_code to "12345")
        says("请输入6位验证码")
        register.fill(R.id.et_code to "123456", R.id.et_pwd to "12345")
        says("密码至少6位")
        register.fill(R.id.et_pwd to "123456", R.id.et_invite_code to "JK01")
        says("邀请码有误")
        // An empty invite code passes the local checks, so the request goes out and the backend
        // refuses the taken phone.
        register.fill(R.id.et_invite_code to "")
        register.click(R.id.tv_action)
        waitToast("该手机号已注册")
        assertTrue(register.findViewById<View>(R.id.tv_action).isEnabled)
        assertFalse(register.isFinishing)
    }

    @Test
    fun resetRefusesUnregisteredPhoneAndWrongCode() {
        val reset = start<RegisterActivity>("type" to RegisterActivity.TYPE_FORGET, "phone" to newPhone)
        // An unregistered phone is refused on the code request itself. No countdown starts, so the
        // button stays enabled.
        reset.click(R.id.tv_code)
        waitToast("该手机号未注册")
        assertTrue(reset.findViewById<View>(R.id.tv_code).isEnabled)
        reset.fill(R.id.et_phone to SEED_PHONE)
        reset.sendCode(SEED_PHONE)
        reset.fill(R.id.et_code to "000000", R.id.et_pwd to "654321")
        reset.click(R.id.cb_rule)
        reset.click(R.id.tv_action)
        waitToast("验证码错误")
        // A wrong code leaves the old password working.
        assertTrue(canLogIn(SEED_PHONE, SEED_PASSWORD))
    }

    @Test
    fun changePasswordChecksThenBackendRefusesWrongOldPassword() {
        loggedIn()
        val change = start<ChangePwdActivity>()
        fun says(text: String) {
            change.click(R.id.tv_action)
            assertEquals(text, toast())
        }
        // Order of checks: new password length, new password differing from the old, then the
        // 6-digit code. Only after that does the backend check the old password.
        change.fill(R.id.et_pwd_old to SEED_PASSWORD, R.id.et_pwd_new to "12345")
        says("密码至少6位")
        change.fill(R.id.et_pwd_new to SEED_PASSWORD)
        says("新旧密码不能相同")
        change.fill(R.id.et_pwd_new to "654321")
        says("请输入6位验证码")
        change.fill(R.id.et_code to change.sendCode(SEED_PHONE), R.id.et_pwd_old to "111111")
        change.click(R.id.tv_action)
        waitToast("原密码错误")
        assertTrue(change.findViewById<View>(R.id.tv_action).isEnabled)
        assertTrue(canLogIn(SEED_PHONE, SEED_PASSWORD))
    }

    @Test
    fun changePhoneChecksThenBackendRefusesPhoneInUse() {
        loggedIn()
        val change = start<ChangePhoneActivity>()
        // Asking for a code with no phone is refused locally.
        change.click(R.id.tv_code)
        assertEquals("请输入正确的手机号", toast())
        change.fill(R.id.et_phone to "13800000001")
        change.click(R.id.tv_action)
        assertEquals("请输入6位验证码", toast())
        change.fill(R.id.et_code to change.sendCode("13800000001"))
        change.click(R.id.tv_action)
        // 13800000001 already belongs to another account, so the stored phone stays the same.
        waitToast("该手机号已被使用")
        assertTrue(change.findViewById<View>(R.id.tv_action).isEnabled)
        assertEquals(SEED_PHONE, SPUtils.instance().getString("userPhone"))
    }

    @Test
    fun sessionExpiryInAnActivityOpensLogin() {
        loggedIn()
        val change = start<ChangePhoneActivity>()
        // Sessions expire after the screen has opened, so the failing request is the action
        // itself.
        server.expireSessions()
        change.fill(R.id.et_phone to newPhone, R.id.et_code to "123456")
        change.click(R.id.tv_action)
        next<LoginActivity>()
        assertEquals("", SPUtils.instance().getString("token"))
        assertTrue(change.isFinishing)
    }

    @Test
    fun sessionExpiryInAFragmentOpensLogin() {
        mineTab()
        server.expireSessions()
        // Here the expired session is hit by a request from the main screen's mine tab, and main
        // finishes.
        tap("联系客服")
        next<LoginActivity>()
        assertEquals("", SPUtils.instance().getString("token"))
        assertTrue(main.isFinishing)
    }

    @Test
    fun eachAgreementEntryAsksForItsType() {
        mineTab()
        tap("隐私协议")
        assertEquals("privacy.html", url(askedFor<H5Activity>()))
        tap("关于我们")
        assertEquals("about.html", url(askedFor<H5Activity>()))
        val register = start<RegisterActivity>()
        register.click(R.id.tv_user_rule)
        assertEquals("user_agreement.html", url(askedFor<H5Activity>()))
        register.click(R.id.tv_privacy_rule)
        assertEquals("privacy.html", url(askedFor<H5Activity>()))
    }

    @Test
    fun boundWeChatAccountLogsStraightIn() {
        val openId = WeChatSignIn.user.openid
        // Binds SEED_PHONE to the WeChat openId through the backend alone: loginWeChat gives a
        // temporary token, and setPhone then uses it with a fresh SMS code.
        val temporary = server.request("base/appUser/loginWeChat", "", "openId" to openId)["data"].asJsonObject["token"].asString
        server.request("base/appUser/getSMSCode", "", "phone" to SEED_PHONE, "type" to "2")
        server.request("base/appUser/setPhone", temporary, "phone" to SEED_PHONE, "code" to server.smsCode(SEED_PHONE)!!)
        loginFromSplash()
        tap("微信登录")
        // A bound WeChat account skips the bind screen and opens main.
        next<MainActivity>()
        waitUntil("the account's phone") { SPUtils.instance().getString("userPhone") == SEED_PHONE }
    }

    @Test
    fun failedPhoneBindingLeavesNoToken() {
        loginFromSplash()
        tap("微信登录")
        val bind = next<RegisterActivity>()
        bind.fill(R.id.et_phone to newPhone)
        bind.sendCode(newPhone)
        bind.fill(R.id.et_code to "000000")
        bind.click(R.id.cb_rule)
        tap("确认绑定")
        waitToast("验证码错误")
        // A refused binding stores no token and keeps the bind screen open.
        assertEquals("", SPUtils.instance().getString("token"))
        assertFalse(bind.isFinishing)
    }

    @Test
    fun cancellationPageLeftUnconfirmedKeepsTheAccount() {
        loggedIn()
        val setting = start<SettingActivity>()
        tap("注销账号")
        val page = h5ForResult(setting)
        // The action button is visible only on this cancellation page.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_action).visibility)
        page.onBackPressed()
        // Leaving by back returns without confirming, so settings starts nothing and the account
        // still logs in.
        returnResult(page, setting)
        nothingStarted()
        assertTrue(canLogIn(SEED_PHONE, SEED_PASSWORD))
    }
}
