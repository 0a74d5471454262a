/*
 * Holds one course as a parcelable value; no field has a default, so every value must be supplied.
 */
package com.garbenor.jkfit.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every constructor property, so adding one changes the parcel.
 */
@Parcelize
data class Course(
        val courseName: String,
        val coverImg: String,
        val difficulty: Int,
        val id: String,
        val introduce: String,
        val isFree: Int,
        val isCollect: String,
        val minute: String,
        val second: String,
        val time: String,
        val typeName: String
) : Parcelable
