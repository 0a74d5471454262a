package com.garbenor.jkfit.network.entity

/**
 * checked is kept on the client only. isUse 0 marks a type not bought yet; items built in the app
 * count as usable.
 */
data class FilterItem(
    val id: Int = 0,
    val name: String = "",
    var checked: Boolean = false,
    val isUse: Int = 1
)
