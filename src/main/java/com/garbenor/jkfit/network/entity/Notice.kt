package com.garbenor.jkfit.network.entity

/**
 * The home notice uses content and time; the detail page uses the notice* fields for a notice and
 * the ques* fields for a question. Contents are HTML.
 */
data class Notice(
    val content: String? = null,
    val time: String = "",
    val noticeTitle: String = "",
    val noticeTime: String = "",
    val noticeContents: String = "",
    val quesTitle: String = "",
    val quesTime: String = "",
    val quesContents: String = ""
)
