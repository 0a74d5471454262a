package com.garbenor.jkfit.network.entity

/**
 * state 1 means riskInfo must be shown and confirmed before training starts.
 */
data class RiskInfo(val state: Int = 0, val riskInfo: String = "")
