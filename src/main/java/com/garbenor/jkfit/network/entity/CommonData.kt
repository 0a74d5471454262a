/*
 * Plain value holder; every field has a default, so it can be built without arguments.
 */
package com.garbenor.jkfit.network.entity

data class CommonData(
        val content: String = "",
        val name: String = "",
        val code: String = "",
        val id: Int = 0,
        val type: Int = 0
)
