package com.garbenor.jkfit.ui

import android.app.Activity
import android.webkit.WebViewClient
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.R
import kotlinx.android.synthetic.main.activity_h5.*

/**
 * 网页：协议、关于我们、注销账号
 */
class H5Activity : TransparentStatusBarActivity() {

    override fun setContentView(): Int = R.layout.activity_h5

    override fun initView() {
        title = intent.getStringExtra("title") ?: ""
        webView.settings.javaScriptEnabled = true
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
        // Started for a result (account cancellation): the page is confirmed with the button.
        if (callingActivity != null) {
            tv_action.visible()
        }
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
