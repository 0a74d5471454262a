/*
 * Binds each included course to a row that shows its typeName after a fixed label. The second line
 * is the same fixed text on every row and is not taken from the data.
 */
package com.garbenor.jkfit.ui.course.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.RecommendCourse

class SendCourseAdapter(sendList: ArrayList<RecommendCourse>) : HFRecyclerAdapter<RecommendCourse>(sendList, R.layout.item_send) {
    override fun onBind(holder: ViewHolder, position: Int, data: RecommendCourse) {
        holder.setText(R.id.tv_part, "部位：${data.typeName}")
        holder.setText(R.id.tv_type, "课程类型：持续更新")
    }
}
