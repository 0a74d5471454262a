// Stand-in for com.zxing.scanner.common.Scanner: the scanner library's size helper.
package com.zxing.scanner.common

import android.content.Context

object Scanner {
    /** dp to px, rounded. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
