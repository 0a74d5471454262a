/*
 * Holds an id, a token and an isBind value, all three as Strings.
 */
package com.garbenor.jkfit.network.entity

data class WxLoginBean(
        val id: String,
        val isBind: String,
        val token: String
)
