package com.garbenor.jkfit.utils

import androidx.core.text.HtmlCompat

object HtmlUtils {
    /** Styled text from an HTML fragment, without the blank lines its closing tags leave at the end. */
    fun getTextFromHtml(html: String): CharSequence =
        HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).trimEnd()
}
