/*
 * Loads one notice or common question by the id and type passed in the intent. It shows the title
 * and time in text views and the HTML content in a WebView. initView sets the title for questions,
 * configures the WebView and requests the data. onSuccess picks either the notice or the question
 * fields by type and wraps the content in a page head before loading it.
 */
package com.garbenor.jkfit.ui.discovery

import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Notice
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_notice_detail.*
import org.jetbrains.anko.startActivity

class NoticeDetailActivity: TransparentStatusBarActivity() {
    /**
     * These are the values of the "type" extra, which is also passed to noticeDetail.
     */
    companion object {
        const val TYPE_NOTICE = 1
        const val TYPE_QUESTION = 2
    }

    /**
     * A missing extra becomes an empty string, which is still sent in the request.
     */
    private val id by lazy {
        intent.getStringExtra("id") ?: ""
    }

    /**
     * A missing extra defaults to TYPE_NOTICE. initView checks for TYPE_QUESTION, but onSuccess
     * checks for TYPE_NOTICE. So a type of 3 keeps the default title yet shows the ques fields.
     */
    private val type by lazy {
        intent.getIntExtra("type", TYPE_NOTICE)
    }

    override fun initView() {
        if (type == TYPE_QUESTION){
            setTitle("常见问题")
        }
        webView.settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
        }
        webView.webChromeClient = object : WebChromeClient() {

        }
        // Setting a plain WebViewClient makes links load inside this WebView instead of being
        // handed to another app.
        webView.webViewClient = object : WebViewClient(){

        }

        getData()

    }

    private fun getData() {
        HttpManager.noticeDetail(id, type)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Notice>(this) {
                override fun onSuccess(msg: String?, t: Notice?) {
                    // A null result loads nothing, but the dialog is still dismissed.
                    t?.run {
                        val html = if (type == TYPE_NOTICE) {
                            tv_title.text = noticeTitle
                            tv_time.text = noticeTime
                            noticeContents
                        } else {
                            tv_title.text = quesTitle
                            tv_time.text = quesTime
                            quesContents
                        }
                        // The base URL is null, and the content follows a head whose viewport
                        // allows zoom from 0.5 to 2.0 and whose styles keep images and the body
                        // within the screen width.
                        webView.loadDataWithBaseURL(null,
                            "<html><head><meta " +
                                    "name=\"viewport\" " +
                                    "content=\"width=device-width, " +
                                    "initial-scale=1.0, " +
                                    "minimum-scale=0.5, " +
                                    "maximum-scale=2.0, " +
                                    "user-scalable=yes" + "\" />" +
                                    "<style>img{max-width:100% !important;height:auto !important;}</style>" +
                                    "<style>body{max-width:100% !important;}</style>" +
                                    "</head>" +
                                    "<body>" + html,
                            "text/html",
                            "utf-8", null)
                    }
                    dismissDialog()
                }

                override fun onError(errorCode: Int, msg: String) {
                    // The same codes clear the stored token and userId and go to login, as in the
                    // message list, but there is no refresh state to end here.
                    if(errorCode == 700 || errorCode == 600){
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(errorCode, msg)
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }
            })

    }

    override fun initClick() {

    }

    override fun setContentView(): Int {
        return R.layout.activity_notice_detail
    }
}
