/*
 * Holds one message record whose isRead, isTurn and type values are integer codes not interpreted
 * here.
 */
package com.garbenor.jkfit.network.entity

data class Msg(val content: String, val findCommentId: String, val findId: String, val headImg: String, val id: String, val insertTime: String, val isRead: Int, val isTurn: Int, val replayContent: String, val title: String, val type: Int, val userName: String)
