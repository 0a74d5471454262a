/*
 * Binds recommended courses to rows with a name, a difficulty-and-time line and a cover image that
 * the drawee view loads from coverImg.
 */
package com.garbenor.jkfit.ui.course.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Course

class RecommendAdapter(courseList: ArrayList<Course>) : HFRecyclerAdapter<Course>(courseList, R.layout.item_course_recommend) {
    override fun onBind(holder: ViewHolder, position: Int, data: Course) {
        holder.setText(R.id.tv_name, data.courseName)
        // Difficulty 3 renders as "H3", then a full-width bar, then the time value.
        holder.setText(R.id.tv_time, "H${data.difficulty}｜${data.time}")
        holder.bind<SimpleDraweeView>(R.id.iv_photo).setImageURI(data.coverImg)
    }
}
