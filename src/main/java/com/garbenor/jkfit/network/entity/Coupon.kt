/*
 * Holds one coupon as a parcelable value, with every field kept as text except the useful flag, so
 * it can pass between Android components.
 */
package com.garbenor.jkfit.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties, so the mutable useful flag,
 * which starts true, is carried along too.
 */
@Parcelize
data class Coupon(
        val couponId: String = "",
        val id: String = "",
        val endTime: String = "",
        val info: String = "",
        val isUse: String = "",
        val money: String = "",
        val name: String = "",
        val receiveTime: String = "",
        val receiveType: String = "",
        val reduction: String = "",
        val startTime: String = "",
        val state: String = "",
        val userId: String = "",
        var useful: Boolean = true
) : Parcelable
