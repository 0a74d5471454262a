package com.garbenor.jkfit

import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.ui.GuideActivity
import com.garbenor.jkfit.ui.SplashActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun j01_launchShowsTermsOnceThenGuideThenLogin() {
        start<SplashActivity>()
        tap("同意")
        assertTrue(SPUtils.instance().getBoolean("isAgree"))
        next<GuideActivity>()
        next<LoginActivity>()
    }
}
