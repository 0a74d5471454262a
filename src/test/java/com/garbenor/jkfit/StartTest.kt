/*
 * Checks the app's first launch: the splash screen and its terms dialog, the guide screen, and a
 * link code carried through to the share screen. Images are checked by the file name inside the
 * drawee controller's description. Stored consent is checked through the SPUtils flags isAgree and
 * isFirst.
 */
package com.garbenor.jkfit

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import cn.sinata.xldutils.utils.SPUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.ui.GuideActivity
import com.garbenor.jkfit.ui.H5Activity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.mine.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration

class StartTest : AppTest() {
    /** Waits until the drawee view was asked to show the file [name]. */
    private fun SimpleDraweeView.showsImage(name: String) = waitUntil("image $name") { controller?.toString()?.contains("files/$name") == true }

    @Test
    fun j01_firstLaunchShowsSplashAgreesTermsOnceShowsGuideOnceThenLogin() {
        val splash = splash()
        splash.findViewById<SimpleDraweeView>(R.id.iv_img).showsImage("splash.png")
        tap("同意")
        assertTrue(SPUtils.instance().getBoolean("isAgree"))
        val guide = next<GuideActivity>()
        guide.findViewById<SimpleDraweeView>(R.id.iv_img).showsImage("guide.png")
        // With a default of true, this assertion only passes once isFirst has been written as
        // false.
        assertFalse(SPUtils.instance().getBoolean("isFirst", true))
        next<LoginActivity>()
        assertTrue(guide.isFinishing && splash.isFinishing)
    }

    @Test
    fun linkCodeIsKeptOnTheGuidePath() {
        loggedIn()
        splash("jkfitness://app.example?code=JK0002")
        next<GuideActivity>().findViewById<SimpleDraweeView>(R.id.iv_img).click()
        next<MainActivity>()
        assertEquals("JK0002", askedFor<ShareActivity>().getStringExtra("code"))
    }

    @Test
    fun termsDialogLinksOpenTheAgreementsAndRefusingClosesTheApp() {
        val splash = splash()
        val content = shownViews().filterIsInstance<TextView>().first { it.text.contains("《用户协议》") }
        val text = content.text as Spanned
        // Sorted by start offset, the first link is the user agreement and the second is privacy;
        // a third link would index past the two-item expectation lists.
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
        // Refusing must start no further screen for three seconds.
        nothingStarted(Duration.ofSeconds(3))
    }
}
