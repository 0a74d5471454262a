package com.garbenor.jkfit.network.entity

/**
 * price is what the package sells for, amount its original price; recommendCourse lists the
 * courses given with it.
 */
data class PackageListVO(
    val id: String = "",
    val packageName: String = "",
    val price: Double = 0.0,
    val amount: Double = 0.0,
    val recommendCourse: List<RecommendCourse> = listOf()
)
