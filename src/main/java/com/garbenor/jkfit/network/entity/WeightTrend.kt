/*
 * One weight reading whose time is kept as text; Parcelize makes it Parcelable.
 */
package com.garbenor.jkfit.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WeightTrend(
    val time: String,
    val weight: Double
): Parcelable
