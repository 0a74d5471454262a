package com.garbenor.jkfit.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets through only a money amount: digits with at most two decimals, not above max.
 */
class NumberInputFilter(private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        if (result.isEmpty()) return null
        return if (AMOUNT.matches(result) && result.toDouble() <= max) null else ""
    }

    companion object {
        private val AMOUNT = Regex("\\d+(\\.\\d{0,2})?")
    }
}
