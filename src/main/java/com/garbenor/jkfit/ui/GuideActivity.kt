package com.garbenor.jkfit.ui

import android.os.Bundle
import android.os.CountDownTimer
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.MainActivity
import com.garbenor.jkfit.R
import com.garbenor.jkfit.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.startActivity

//引导页
class GuideActivity : BaseActivity() {

    private var isGone = false
    /**
     * Holds the guide for 3 seconds unless it is tapped first.
     */
    private val timer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            next()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        iv_img.setImageURI(intent.getStringExtra("img") ?: "")
        iv_img.setOnClickListener { next() }
        timer.start()
    }

    /**
     * Goes on as the splash would: no token means login, otherwise the main screen with the
     * launch link's code, if the splash passed one.
     */
    private fun next() {
        if (isGone) return
        isGone = true
        timer.cancel()
        if (SPUtils.instance().getString("token").isEmpty()) {
            startActivity<LoginActivity>()
        } else {
            startActivity<MainActivity>("code" to (intent.getStringExtra("code") ?: ""))
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
