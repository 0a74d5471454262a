package com.garbenor.jkfit

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.server.StandInServer
import org.jetbrains.anko.internals.AnkoInternals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Base of the app's tests: a fresh stand-in backend per test, the app pointed at it, and the host's
 * part (starting the activities the app asks for, running its main looper) done by hand.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StandInServer
    private val started = ArrayList<ActivityController<out Activity>>()

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StandInServer.start()
        System.setProperty("jkfit.baseUrl", server.baseUrl)
    }

    @After
    fun stopAll() {
        started.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /** The state LoginActivity leaves behind for [phone]: terms agreed, token and phone stored. */
    fun loggedIn(phone: String = SEED_PHONE): String {
        val token = server.tokenFor(phone)
        SPUtils.instance().put("isAgree", true).put("token", token).put("userPhone", phone).apply()
        return token
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper, its clock going on 50 ms a turn, until [done] holds, while the backend
     * answers on other threads.
     */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Starts [T] with [extras] the way its caller does. */
    inline fun <reified T : Activity> start(vararg extras: Pair<String, Any?>): T =
        launch(AnkoInternals.createIntent(app, T::class.java, extras), T::class.java)

    /** Waits for the app to ask for an activity, which must be a [T], and starts it. */
    inline fun <reified T : Activity> next(): T {
        waitUntil("an activity to start") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return launch(intent, T::class.java)
    }

    fun <T : Activity> launch(intent: android.content.Intent, type: Class<T>): T {
        val controller = Robolectric.buildActivity(type, intent)
        started += controller
        return controller.setup().get()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Every shown view of the app's windows (activities and dialogs). */
    fun shownViews(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.flatMap { all(it) }.filter { it.isShown }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /** The shown view whose text is [text], in the top window that has one. */
    fun view(text: String): TextView = shownViews().filterIsInstance<TextView>().lastOrNull { it.text.toString() == text }
        ?: error("no view shows \"$text\"; shown: " + shownViews().filterIsInstance<TextView>().map { it.text })

    fun tap(text: String) {
        view(text).performClick()
        idle()
    }

    companion object {
        const val SEED_PHONE = "13800000000"
        const val SEED_PASSWORD = "123456"
    }
}
