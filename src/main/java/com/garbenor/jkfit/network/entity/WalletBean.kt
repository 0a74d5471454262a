/*
 * Pairs a wallet balance as a Double with its list of Detail entries.
 */
package com.garbenor.jkfit.network.entity

data class WalletBean(
	val balance: Double,
	val details: List<Detail>
)
