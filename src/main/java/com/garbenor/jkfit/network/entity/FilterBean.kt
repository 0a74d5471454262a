package com.garbenor.jkfit.network.entity

/**
 * Filter items sent by the server; each list may be missing.
 */
data class FilterBean(
    val fitnessType: ArrayList<FilterItem>? = null,
    val fitnessPosition: ArrayList<FilterItem>? = null,
    val difficulty: ArrayList<FilterItem>? = null,
    val time: ArrayList<FilterItem>? = null
)
