/*
 * Shared click-throttle state: the last clicked view's hash, its click time, and the gap in
 * milliseconds.
 */
package com.garbenor.jkfit.utils.extention

object ViewClickDelay {
    var hash: Int = 0
    var lastClickTime: Long = 0
    var SPACE_TIME: Long = 2000
}
