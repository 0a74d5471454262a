package com.garbenor.jkfit.network

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A reply under a comment; replyUserName is empty when it answers the comment itself.
 */
@Parcelize
data class ReplyComment(
    val id: String = "",
    val userId: String = "",
    val headImg: String = "",
    val userName: String = "",
    val replyUserName: String? = null,
    val content: String = "",
    val insertTime: String = ""
) : Parcelable
