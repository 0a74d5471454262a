package com.garbenor.jkfit.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * beforeVideoId and beforeTime (seconds into that video) tell where the last training stopped;
 * realTime is the seconds already trained.
 */
@Parcelize
data class TrainInfo(
    val videos: List<VideoBean> = listOf(),
    val beforeVideoId: String = "",
    val beforeTime: Int = 0,
    val realTime: Int = 0
) : Parcelable
