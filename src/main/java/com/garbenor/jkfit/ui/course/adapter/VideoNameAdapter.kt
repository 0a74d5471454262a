/*
 * Lists videos as rows numbered from 1, each with a duration built from time.
 */
package com.garbenor.jkfit.ui.course.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.VideoBean

class VideoNameAdapter(videos: ArrayList<VideoBean>) : HFRecyclerAdapter<VideoBean>(videos, R.layout.item_video_name) {
    override fun onBind(holder: ViewHolder, position: Int, data: VideoBean) {
        holder.setText(R.id.tv_name, "${position + 1}、${data.videoName}")
        // Divides time by 60 for minutes and keeps the remainder as seconds, so 125 gives 02:05.
        holder.setText(R.id.tv_duration, String.format("%02d:%02d",data.time / 60, data.time%60))
    }
}
