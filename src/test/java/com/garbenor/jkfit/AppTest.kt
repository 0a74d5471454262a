package com.garbenor.jkfit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.widget.WheelView
import com.garbenor.jkfit.server.StandInServer
import com.garbenor.jkfit.ui.SplashActivity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.jetbrains.anko.internals.AnkoInternals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

/**
 * Base of the app's tests: a fresh stand-in backend per test, the app pointed at it, and the host's
 * part (starting the activities the app asks for, running its main looper) done by hand.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StandInServer
    lateinit var main: MainActivity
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

    /** A new account at the backend (SMS login of an unknown phone), without inviter or body data. */
    fun register(phone: String) {
        server.request("base/appUser/getSMSCode", "", "phone" to phone, "type" to "1")
        server.request("base/appUser/loginSms", "", "phone" to phone, "code" to server.smsCode(phone)!!)
    }

    /** Calls [path] as the user with [phone] and gives the answer's data, which must be a success. */
    fun api(path: String, vararg params: Pair<String, String>, phone: String = SEED_PHONE): JsonElement =
        server.request(path, server.tokenFor(phone), *params).also { assertEquals(it.toString(), 200, it["code"].asInt) }["data"]

    fun info(phone: String = SEED_PHONE): JsonObject = api("base/appUser/userInfo", phone = phone).asJsonObject

    /** The seed user's bank card, bound at the backend. */
    fun bindCard() = api("base/appUser/updateBankCard", "accountName" to "健身达人", "bankCard" to "6222020200112233445",
        "bankName" to "工商银行", "bankPhone" to SEED_PHONE, "bankCardImg" to server.baseUrl + "files/card.png")

    fun balance() = api("base/appUser/wallet").asJsonObject["balance"].asDouble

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

    /** Starts the app as the launcher does, or as a link with [data] does. */
    fun splash(data: String? = null): SplashActivity =
        launch(Intent(app, SplashActivity::class.java).setData(data?.let { Uri.parse(it) }), SplashActivity::class.java)

    /** Starts MainActivity as SplashActivity does for the logged-in user and waits for the user's data. */
    fun startMain(): MainActivity {
        main = start("code" to "")
        waitUntil("the user's data") { main.homeData != null }
        return main
    }

    /** The view of MainActivity's tab [index] (0 home, 1 course, 2 discovery, 3 mine). */
    fun tab(index: Int): View = main.supportFragmentManager.findFragmentByTag("tab$index")!!.requireView()

    /** Logs the seed user in, starts MainActivity and opens the mine tab. */
    fun mineTab(): View {
        loggedIn()
        startMain()
        tap("我的")
        return tab(3)
    }

    /** The page of a pager's fragments whose "type" argument is [type] (a String or an Int). */
    fun FragmentActivity.page(type: Any): View = supportFragmentManager.fragments.firstOrNull { it.arguments?.get("type") == type }?.view
        ?: View(this)

    /** The intent of the activity the app asks for next, which must be a [T], without starting it. */
    inline fun <reified T : Activity> askedFor(): Intent {
        waitUntil("an activity to start") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.also { assertEquals(T::class.java.name, it.component?.className) }
    }

    /** Waits for the app to ask for an activity, which must be a [T], and starts it. */
    inline fun <reified T : Activity> next(): T = launch(askedFor<T>(), T::class.java)

    fun <T : Activity> launch(intent: Intent, type: Class<T>): T {
        val controller = Robolectric.buildActivity(type, intent)
        started += controller
        return controller.setup().get()
    }

    /** Hands [child]'s result back to [caller], which started it for a result, once [child] finished. */
    fun returnResult(child: Activity, caller: Activity) {
        waitUntil("${child.javaClass.simpleName} to finish") { child.isFinishing }
        shadowOf(caller).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    fun nothingStarted(wait: Duration = Duration.ofSeconds(1)) {
        shadowOf(Looper.getMainLooper()).idleFor(wait)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Points the app at a port where no backend listens. */
    fun unreachable() {
        System.setProperty("jkfit.baseUrl", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/app/")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitToast(text: String) = waitUntil("toast $text") { toast() == text }

    /** Every shown view of the app's windows (activities and dialogs). */
    fun shownViews(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.flatMap { all(it) }.filter { it.isShown }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /** The shown view whose text is [text], in the top window that has one. */
    fun view(text: String): TextView = shownViews().filterIsInstance<TextView>().lastOrNull { it.text.toString() == text }
        ?: error("no view shows \"$text\"; shown: " + shownViews().filterIsInstance<TextView>().map { it.text })

    fun shows(text: String) = shownViews().any { it is TextView && it.text.toString() == text }

    fun waitFor(text: String) = waitUntil("\"$text\"") { shows(text) }

    /** The last shown view with [id]. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> byId(id: Int): T = shownViews().last { it.id == id } as T

    fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString().orEmpty()

    /** The texts of the views with [id] under [root], or else in the top window that has any. */
    fun texts(id: Int, root: View? = null): List<String> {
        val views = if (root != null) all(root).filter { it.id == id } else shownViews().filter { it.id == id }
        return views.filter { root != null || it.rootView == views.last().rootView }.map { (it as TextView).text.toString() }
    }

    fun type(id: Int, text: String) = byId<EditText>(id).setText(text)

    /** Clicks the view and lets the app act on it. */
    fun View.click() {
        performClick()
        idle()
    }

    fun View.click(id: Int) = findViewById<View>(id).click()

    fun Activity.click(id: Int) = findViewById<View>(id).click()

    fun tap(text: String) = view(text).click()

    /** The list row, tab or other clickable view that shows [text]. */
    fun row(text: String): View {
        var row: View = view(text)
        while (!row.hasOnClickListeners() && row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    fun tapRow(text: String) = row(text).click()

    /** Selects one row per wheel of the shown picker, in order. */
    fun pick(vararg rows: String) {
        val wheels = shownViews().filterIsInstance<WheelView>()
        rows.forEachIndexed { i, row ->
            val column = wheels[i].getChildAt(0) as ViewGroup
            wheels[i].setSeletion((0 until column.childCount).first { (column.getChildAt(it) as TextView).text == row })
        }
    }

    /** Picks a way to pay in the shown PayDialog (once the wallet answered) and confirms. */
    fun payWith(way: Int) {
        waitFor("确认支付")
        if (way == R.id.tv_balance) waitUntil("the balance") { byId<TextView>(way).text.startsWith("余额（") }
        byId<View>(way).click()
        tap("确认支付")
    }

    companion object {
        const val SEED_PHONE = "13800000000"
        const val SEED_PASSWORD = "123456"
    }
}
