/*
 * Input filter that accepts an edit only if the whole resulting text is 1 to 20 Chinese
 * characters, or 1 to 20 latin letters and spaces, never a mix of the two.
 */
package com.garbenor.jkfit.utils

import android.text.InputFilter
import android.text.Spanned

import java.util.regex.Pattern

class RealNameFilter:InputFilter{
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        // only Chinese characters, or only latin letters and spaces
        val p = Pattern.compile("^([\\u4e00-\\u9fa5]{1,20}|[a-zA-Z\\s]{1,20})$", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        // Builds the text as it would read after the edit, so the pattern checks the full value.
        // Returning "" cancels the edit.
        val m = p.matcher((dest ?: "").replaceRange(dstart, dend, source?.subSequence(start, end) ?: ""))
        if (!m.find())
            return ""
        return null
    }
}
