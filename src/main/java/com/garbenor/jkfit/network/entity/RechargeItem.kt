package com.garbenor.jkfit.network.entity

/**
 * wpGold is the number of coins a recharge of amount yuan gives.
 */
data class RechargeItem(val wpGold: Double = 0.0, val amount: String = "")
