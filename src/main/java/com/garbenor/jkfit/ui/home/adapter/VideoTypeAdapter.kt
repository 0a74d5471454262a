/*
 * Renders video categories: each row shows its name, a more button reported through
 * Callback.onMore with the row position, and a nested two-column grid of that category's videos.
 */
package com.garbenor.jkfit.ui.home.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.VideoTypeBean
import com.garbenor.jkfit.utils.extention.clickDelay

class VideoTypeAdapter(list: ArrayList<VideoTypeBean>,val callback: Callback) :
    HFRecyclerAdapter<VideoTypeBean>(list, R.layout.item_video_type) {
    override fun onBind(holder: ViewHolder, position: Int, data: VideoTypeBean) {
        holder.setText(R.id.tv, data.name)
        holder.bind(R.id.tv_more).clickDelay { callback.onMore(position) }
        val rvVideo = holder.bind(R.id.rv_video) as RecyclerView
        // A new layout manager and grid adapter are created on every bind, so a recycled row
        // always shows the current category's list.
        rvVideo.layoutManager = GridLayoutManager(context, 2)
        val gridAdapter = VideoGridAdapter(data.list)
        gridAdapter.setOnItemClickListener { _, _ ->
        }
        rvVideo.adapter = gridAdapter
    }

    interface Callback {
        fun onMore(position: Int)
        fun onVideoDetail(id: String)
    }

}
