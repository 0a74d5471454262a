// Stand-in for com.github.zackratos.ultimatebar.UltimateBar: a transparent status bar with the
// content drawn beneath it, dark or light status bar icons.
package com.github.zackratos.ultimatebar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

class UltimateBar private constructor(private val activity: Activity, private val statusDark: Boolean) {

    /** Replaces any earlier status bar setting of the activity. */
    @Suppress("DEPRECATION")
    fun immersionBar() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (statusDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    class Builder internal constructor(private val activity: Activity) {
        private var statusDark = false

        /** true: dark icons for a light background. */
        fun statusDark(dark: Boolean): Builder {
            statusDark = dark
            return this
        }

        fun create() = UltimateBar(activity, statusDark)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
