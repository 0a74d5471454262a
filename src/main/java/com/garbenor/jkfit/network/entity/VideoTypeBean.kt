/*
 * Groups a mutable list of VideoBean entries under a named category with its own id.
 */
package com.garbenor.jkfit.network.entity


data class VideoTypeBean(
        val id: String,
        val list: ArrayList<VideoBean>,
        val name: String
)
