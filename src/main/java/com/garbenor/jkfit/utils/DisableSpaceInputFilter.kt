/*
 * Input filter that drops an insertion equal to a single space. Returning null keeps any other
 * input as typed.
 */
package com.garbenor.jkfit.utils

import android.text.InputFilter
import android.text.Spanned

class DisableSpaceInputFilter: InputFilter{
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        return if(source == " "){
            ""
        }else{
            null
        }
    }
}
