package com.garbenor.jkfit.network.entity

/**
 * answer is HTML text.
 */
data class Guide(val title: String = "", val answer: String = "")
