/*
 * Single-method callback that hands back one string result.
 */
package com.garbenor.jkfit.utils.interfaces

fun interface StringCallback {
    fun onResult(rst: String)
}
