/*
 * Callback for the three ways a payment can end.
 */
package com.garbenor.jkfit.utils.pay

interface PayListener {
    fun onPaySuccess()

    fun onPayError(msg: String?)

    fun onPayCancel()
}
