/*
 * Describes one course video; only preloaded can change after creation, and it starts false.
 */
package com.garbenor.jkfit.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so a VideoBean can be put in a Bundle.
 */
@Parcelize
data class VideoBean(
    val courseId: String,
    val courseVideo: String,
    val id: String,
    val isDelete: Int,
    val minute: Int,
    val second: Int,
    val time: Int,
    val videoName: String,
    var preloaded: Boolean = false
) : Parcelable
