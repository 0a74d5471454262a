package com.garbenor.jkfit.network.entity

/**
 * amount is the whole-course price; both lists default to empty, so they can be added without a
 * null check.
 */
data class BuyInfo(
    val id: String = "",
    val typeName: String = "",
    val amount: Double = 0.0,
    val packageListVOList: List<PackageListVO> = listOf(),
    val couponVOList: List<Coupon> = listOf()
)
