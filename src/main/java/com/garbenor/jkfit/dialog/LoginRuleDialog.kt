/*
 * Shows a bottom dialog whose title is picked from a type code, with a WebView that shows either a
 * page loaded from a link or an HTML fragment. show stores the content and the type in the
 * arguments, and initView reads them lazily and sets the title. initView then hands the content to
 * initWebView, which configures the WebView settings before loading anything.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import kotlinx.android.synthetic.main.dialog_bottom_rule.*

class LoginRuleDialog : BaseDialogFragment() {

    companion object {
        const val TYPE_USER = 1
        const val TYPE_PRIVACY = 2
        const val TYPE_SAFE = 3
        const val TYPE_COUPON_USAGE = 4
        const val TYPE_COUPON_CITY = 5
        fun show(fm: FragmentManager, content: String, type: Int) {
            val dialog = LoginRuleDialog()
            dialog.arguments = bundleOf("content" to content, "type" to type)
            dialog.showAllowingStateLoss(fm, "rule")
        }
    }

    // A missing key reads as 0 and missing arguments give null. Both of these, like TYPE_SAFE and
    // any other unlisted code, get the else title.
    private val type by lazy { arguments?.getInt("type") }
    private val content by lazy { arguments?.getString("content") ?: "" }

    override fun initView() {
        iv_close.setOnClickListener {
            dismissAllowingStateLoss()
        }
        tv_title.text = when (type) {
            TYPE_USER -> "用户协议"
            TYPE_PRIVACY -> "隐私协议"
            TYPE_COUPON_USAGE -> "可用门店"
            TYPE_COUPON_CITY -> "可用城市"
            else -> "运动安全告知书"
        }
        val webView = requireView().findViewById<WebView>(R.id.webView)
        initWebView(webView, content)
    }

    private fun initWebView(webView: WebView, url: String) {
        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.loadWithOverviewMode = true
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = false
        webSettings.setSupportZoom(false)
        webSettings.supportMultipleWindows()
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even a stale one, and
        // goes to the network only otherwise.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = true
        webSettings.setNeedInitialFocus(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webView.isScrollContainer = false
        webView.isScrollbarFadingEnabled = false
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // Content is either a link to load directly or an HTML fragment to wrap in a page
        if (url.startsWith("http"))
            // Any content starting with "http", "https" included, goes to loadUrl. Anything else,
            // such as "<p>rules</p>", is appended after an opened body tag in a page whose styles
            // cap images and the body at full width. That page is loaded with a null base URL.
            webView.loadUrl(url)
        else
            webView.loadDataWithBaseURL(
                    null,
                    "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                            "minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style>" +
                            "<style>body{max-width:100% !important;}</style></head><body>" + url, "text/html", "utf-8", null
            )

    }

    override fun setContentView(): Int = R.layout.dialog_bottom_rule

    override fun setGravity(): Int = Gravity.BOTTOM
}
