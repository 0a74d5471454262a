package com.garbenor.jkfit

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import cn.sinata.xldutils.utils.SPUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.ui.GuideActivity
import com.garbenor.jkfit.ui.H5Activity
import com.garbenor.jkfit.ui.SplashActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.mine.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {
    private val link = "jkfitness://app.example?code=JK0002"

    private fun splash(data: String? = null): SplashActivity =
        launch(Intent(app, SplashActivity::class.java).setData(data?.let { Uri.parse(it) }), SplashActivity::class.java)

    /** The address the drawee view was last asked to show. */
    private fun SimpleDraweeView.shows(name: String) = waitUntil("image $name") { controller?.toString()?.contains("files/$name") == true }

    private inline fun <reified T> askedFor(): Intent {
        waitUntil("an activity to start") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.also { assertEquals(T::class.java.name, it.component?.className) }
    }

    @Test
    fun j01_firstLaunchShowsSplashAgreesTermsOnceShowsGuideOnceThenLogin() {
        val splash = splash()
        splash.findViewById<SimpleDraweeView>(R.id.iv_img).shows("splash.png")
        tap("同意")
        assertTrue(SPUtils.instance().getBoolean("isAgree"))
        val guide = next<GuideActivity>()
        guide.findViewById<SimpleDraweeView>(R.id.iv_img).shows("guide.png")
        assertFalse(SPUtils.instance().getBoolean("isFirst", true))
        next<LoginActivity>()
        assertTrue(guide.isFinishing && splash.isFinishing)
    }

    @Test
    fun laterLaunchWithTokenSkipsTermsAndGuideAndHandsTheLinkCodeToMain() {
        loggedIn()
        SPUtils.instance().put("isFirst", false).apply()
        splash(link)
        assertTrue(shownViews().none { it is TextView && it.text == "同意" })
        next<MainActivity>()
        assertEquals("JK0002", askedFor<ShareActivity>().getStringExtra("code"))
    }

    @Test
    fun linkCodeIsKeptOnTheGuidePath() {
        loggedIn()
        splash(link)
        val guide = next<GuideActivity>()
        guide.findViewById<SimpleDraweeView>(R.id.iv_img).performClick()
        next<MainActivity>()
        assertEquals("JK0002", askedFor<ShareActivity>().getStringExtra("code"))
    }

    @Test
    fun termsDialogLinksOpenTheAgreementsAndRefusingClosesTheApp() {
        val splash = splash()
        val content = shownViews().filterIsInstance<TextView>().first { it.text.contains("《用户协议》") }
        val text = content.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        links.forEachIndexed { i, span ->
            span.onClick(content)
            val page = askedFor<H5Activity>()
            assertEquals(listOf("用户协议", "隐私协议")[i], page.getStringExtra("title"))
            assertTrue(page.getStringExtra("url")!!.endsWith(listOf("user_agreement.html", "privacy.html")[i]))
        }
        tap("不同意")
        assertTrue(splash.isFinishing)
        assertFalse(SPUtils.instance().getBoolean("isAgree"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
