/*
 * Groups an amount, insert time, reason, state and type, each a string.
 */
package com.garbenor.jkfit.network.entity

data class Detail(val amount: String, val insertTime: String, val reason: String, val state: String, val type: String)
