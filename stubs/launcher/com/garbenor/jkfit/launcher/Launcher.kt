// Stand-in for the host (Android) that starts the app: runs it under Robolectric against the stand-in backend.
package com.garbenor.jkfit.launcher

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.garbenor.jkfit.server.StandInServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts the app on this machine: the stand-in backend, then the launcher activity under Robolectric,
 * which is the host here. It does the host's part: starts each activity the app asks for and prints
 * each screen that comes up (activity name and visible texts). Arguments are texts the user taps, in
 * order, once they show (e.g. the terms dialog's agree button); one argument may hold several, split by ",".
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    private val running = ArrayList<ActivityController<out Activity>>()

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        var next: Intent? = launch.setClassName(app, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val taps = ArrayDeque(System.getProperty("jkfit.taps").orEmpty().split("\n").filter { it.isNotBlank() })
        var shown = ""
        var quiet = 0
        // ends after ten seconds of app time in which no screen changed
        while (quiet < 100) {
            next?.let { start(it) }
            running.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); running.remove(it) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
            val screen = screen()
            if (screen != shown) {
                println(screen)
                shown = screen
                quiet = 0
            } else {
                quiet++
            }
            taps.firstOrNull()?.let { text -> views().firstOrNull { it is TextView && it.text.toString() == text }?.let { it.performClick(); taps.removeFirst() } }
            next = shadowOf(app).nextStartedActivity
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        running += Robolectric.buildActivity(type, intent).setup()
    }

    /** The top activity's window and the dialogs over it. */
    private fun views(): List<View> {
        val others = running.dropLast(1).map { it.get().window.decorView }
        val roots = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown && it !in others }
        return roots.flatMap { all(it) }.filter { it.isShown }
    }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    private fun screen(): String {
        val top = running.lastOrNull()?.get() ?: return ""
        val texts = views().filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }
        return "[${top.javaClass.simpleName}] " + texts.joinToString(" | ")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer.start()
            System.setProperty("jkfit.baseUrl", server.baseUrl)
            System.setProperty("jkfit.taps", args.flatMap { it.split(",") }.joinToString("\n"))
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
