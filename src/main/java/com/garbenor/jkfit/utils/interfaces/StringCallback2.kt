/*
 * Callback that returns a string together with two integer values.
 */
package com.garbenor.jkfit.utils.interfaces

interface StringCallback2 {
    fun onResult(rst: String, type: Int, pos: Int)
}
