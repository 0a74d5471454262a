/*
 * Adapter for video beans laid out with item_video_grid, used as the two-column grid inside each
 * video type row.
 */
package com.garbenor.jkfit.ui.home.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.VideoBean

class VideoGridAdapter(list: ArrayList<VideoBean>) : HFRecyclerAdapter<VideoBean>(list, R.layout.item_video_grid) {
    override fun onBind(holder: ViewHolder, position: Int, data: VideoBean) {

    }
}
