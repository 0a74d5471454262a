package com.garbenor.jkfit.network.entity

import com.garbenor.jkfit.R

/**
 * img holds comma-separated image urls; when video is set, coverImage is its cover. comment is
 * the comment count. isExpand and isMine are kept on the client only.
 */
data class Dynamic(
    val id: String = "",
    val userId: String = "",
    val headImg: String = "",
    val userName: String = "",
    val title: String = "",
    val content: String = "",
    val video: String = "",
    val coverImage: String = "",
    val img: String = "",
    val insertTime: String = "",
    var likeCount: Int = 0,
    var isLike: String = "0",
    val comment: Int = 0,
    val clockIn: Int = 0, // 发布者打卡次数，决定段位
    var isExpand: Boolean = false,
    var isMine: Boolean = false
) {
    /**发布者的段位图标，与UserInfo相同的划分*/
    val levelRes: Int
        get() = when (clockIn) {
            in 0..9 -> R.mipmap.xinren
            in 10..29 -> R.mipmap.qingtong
            in 30..59 -> R.mipmap.baiyin
            in 60..89 -> R.mipmap.huangjin
            in 90..119 -> R.mipmap.zuanshi
            in 120..239 -> R.mipmap.dashi
            else -> R.mipmap.wangzhe
        }
}
