/*
 * Immutable share record; only the invite field may be null.
 */
package com.garbenor.jkfit.network.entity

data class ShareInfo(
    val code: String,
    val content: String,
    val id: String,
    val invite: String?,
    val people: String
)
