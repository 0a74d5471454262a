package com.garbenor.jkfit.network

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A comment on a dynamic with its replies. likeCount and isLike ("1"/"0") change on the client
 * after a like; showAll is kept on the client only.
 */
@Parcelize
data class Comment(
    val id: String = "",
    val userId: String = "",
    val headImg: String = "",
    val userName: String = "",
    val content: String = "",
    val insertTime: String = "",
    val replyUserId: String = "",
    var likeCount: Int = 0,
    var isLike: String = "0",
    val commentList: List<ReplyComment> = listOf(),
    var showAll: Boolean = false
) : Parcelable
