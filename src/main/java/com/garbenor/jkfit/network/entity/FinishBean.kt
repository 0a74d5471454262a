package com.garbenor.jkfit.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * clockIn is the number of days trained; time, when set, is the number of days still needed for
 * the next reward.
 */
@Parcelize
data class FinishBean(
    val coverImg: String = "",
    val courseName: String = "",
    val clockIn: Int = 0,
    val couponVOS: List<Coupon> = listOf(),
    val time: String? = null
) : Parcelable
