package com.garbenor.jkfit.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * adjustResize does nothing under a transparent status bar (Android bug 5497), so the content view
 * is resized by hand to the part of the window the keyboard leaves visible.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {
    private val child: View = (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        child.viewTreeObserver.addOnGlobalLayoutListener { resize() }
    }

    private fun resize() {
        val r = Rect()
        child.getWindowVisibleDisplayFrame(r)
        // The status bar is drawn over, so the visible height counts from the top of the screen.
        val usableHeight = r.bottom
        if (usableHeight != usableHeightPrevious) {
            val fullHeight = child.rootView.height
            val params = child.layoutParams
            // More than a quarter hidden means the keyboard is up.
            params.height = if (fullHeight - usableHeight > fullHeight / 4) usableHeight else FrameLayout.LayoutParams.MATCH_PARENT
            child.requestLayout()
            usableHeightPrevious = usableHeight
        }
    }

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
