/*
 * Adapter for video beans laid out in item_video_list rows, built on the same header-footer
 * recycler adapter as the other lists here.
 */
package com.garbenor.jkfit.ui.home.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.VideoBean

class VideoListAdapter(list: ArrayList<VideoBean>) :HFRecyclerAdapter<VideoBean>(list, R.layout.item_video_list) {
    override fun onBind(holder: ViewHolder, position: Int, data: VideoBean) {

    }
}
