/*
 * Launch screen: it shows a splash image fetched from the server, reads a code from a jkfitness
 * launch link, and waits until the rule dialog has been accepted (stored as isAgree) before
 * startNext runs. startNext initialises the SDK and, while isFirst is still set, asks for a guide
 * image. A non-empty image opens GuideActivity; otherwise gotoMainOrLogin waits two seconds and
 * opens MainActivity or LoginActivity depending on the stored token. The parsed code field is
 * passed on to whichever of GuideActivity or MainActivity opens next, and error codes 700 and 600
 * from either request clear the stored login and open LoginActivity.
 */
package com.garbenor.jkfit.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Window
import android.view.WindowManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.MainActivity
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.RuleDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.login.LoginActivity
import org.jetbrains.anko.startActivity
import java.io.ByteArrayInputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.HashMap
import java.util.regex.Pattern
import android.content.Context

//启动页
class SplashActivity : BaseActivity() {

    //从启动链接解析出的code
    private var code: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // because Android throws if a feature is requested afterwards.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        getImg()
        intent.data?.toString()?.let {
            Log.e("mmp", "路径:" + it)
            if (it.startsWith("jkfitness://app.example?code=")) {
                code = it.substring(it.indexOf("=") + 1)
                Log.e("mmp", "解析参数:code=" + code)
            }
        }
        // startNext runs only once the rules are accepted, either from the stored flag or from the
        // dialog's onOk callback.
        if (SPUtils.instance().getBoolean("isAgree")) {
            startNext()
        } else {
            RuleDialog().apply {
                callback = object : RuleDialog.OnClickCallback {
                    override fun onOk() {
                        startNext()
                    }
                }
            }.show(supportFragmentManager, "rule")
        }
    }

    /**
     * Requests page type 1 and shows the returned URL in iv_img; null data becomes an empty URI.
     */
    private fun getImg() {
        val map = HashMap<String, Any>()
        map.put("type", 1)

        HttpManager
                .queryString("base/appUser/getPage", map)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // Codes 700 or 600 drop token and userId, exit through JkApplication and
                        // open login; any other code gets the default handling.
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: Any?) {
                        (data as String?).let { findViewById<SimpleDraweeView>(R.id.iv_img).setImageURI(it ?: "") }
                        dismissDialog()
                    }
                })
    }

    /**
     * Reads the first signing certificate of this package and returns its modulus text in lower
     * case, or an empty string if any step throws.
     */
    protected fun getSignInfo(mContext: Context): String {
        var signStr = ""

        try {
            val signature = mContext.packageManager.getPackageInfo("com.garbenor.jkfit", PackageManager.GET_SIGNATURES)
                    .signatures[0]
            val signatureB = signature.toByteArray()
            signStr = parseSignature(signatureB)   //注意必须是小写，不带空格和逗号的..
            signStr = signStr.toLowerCase()
        } catch (e: Exception) {
        }

        return signStr
    }

    //解析 X509Certificate类获得签名
    protected fun parseSignature(signature: ByteArray): String {
        var result: String
        try {
            val certFactory = CertificateFactory.getInstance("X.509")
            val cert = certFactory.generateCertificate(ByteArrayInputStream(signature)) as X509Certificate

            // Works on the public key's toString text: whitespace and commas are stripped, then
            // the part between "modulus" and "publicexponent" is kept; +8 skips the seven letters
            // of "modulus" plus one character after them.
            val pubKey = cert.publicKey.toString()
            result = subString(pubKey)

            result = result.replace(",".toRegex(), "")
            result = result.toLowerCase()
            val modulusStart = result.indexOf("modulus")
            val exponentStart = result.indexOf("publicexponent")   //小写
            result = result.substring(modulusStart + 8, exponentStart)
        } catch (e: CertificateException) {
            result = ""
        }

        return result
    }

    fun subString(sub: String): String {
        // The pattern matches any whitespace run, so replaceAll removes all spaces, tabs and line
        // breaks.
        val pattern = Pattern.compile("\\s*|\t|\r|\n")
        val m = pattern.matcher(sub)
        return m.replaceAll("")
    }


    private fun startNext() {
        (application as JkApplication).initSdk()
        // isFirst defaults to true and is cleared only when a non-empty guide image arrives, so a
        // launch without one asks again next time.
        if (SPUtils.instance().getBoolean("isFirst", true)) {
            val map = HashMap<String, Any>()
            map.put("type", 2)

            HttpManager
                    .queryString("base/appUser/getPage", map)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this) {
                        override fun isShowToast(): Boolean = false

                        override fun onError(code: Int, msg: String) {
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)

                                // Unlike in getImg, other errors here still continue to main or
                                // login, so the splash does not stay open.
                                gotoMainOrLogin()
                            }
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: Any?) {
                            val strImg = data as String?
                            if (!strImg.isNullOrEmpty()) {
                                SPUtils.instance().put("isFirst", false).apply()
                                // The guide screen receives the image URL and the launch code, and
                                // the splash closes.
                                startActivity<GuideActivity>("img" to strImg, "code" to code)
                                finish()
                            } else {
                                gotoMainOrLogin()
                            }
                            dismissDialog()
                        }
                    })
        } else {
            gotoMainOrLogin()
        }
    }

    internal fun gotoMainOrLogin() {
        // Waits two seconds before leaving; the 500 ms ticks do nothing.
        object : CountDownTimer(2000, 500) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                // An empty stored token sends the user to login; otherwise the main screen gets
                // the launch code.
                if (SPUtils.instance().getString("token").isEmpty()) {
                    startActivity<LoginActivity>()
                } else {
                    startActivity<MainActivity>("code" to code)
                }
                finish()
            }
        }.start()
    }
}
