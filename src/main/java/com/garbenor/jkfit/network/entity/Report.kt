package com.garbenor.jkfit.network.entity

/**
 * Height in cm and weight in kg are shown as sent; urls are the long report images.
 */
data class Report(
    val height: String = "",
    val weight: String = "",
    val bmi: String = "",
    val bodyStatus: String = "",
    val urls: List<String> = listOf()
)
