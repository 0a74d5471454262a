/*
 * Binds each course into an item_course row: cover image by URI, name, a difficulty-and-duration
 * line, type name, and free and collected badges toggled by flags.
 */
package com.garbenor.jkfit.ui.home.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Course

class CourseAdapter(datas: ArrayList<Course>) : HFRecyclerAdapter<Course>(datas, R.layout.item_course) {
    override fun onBind(holder: ViewHolder, position: Int, data: Course) {
        holder.bind<SimpleDraweeView>(R.id.iv).setImageURI(data.coverImg)
        holder.setText(R.id.tv, data.courseName)
        holder.setText(cn.sinata.xldutils.R.id.tv_time, "H${data.difficulty}｜${data.time}")
        holder.setText(R.id.tv_type, data.typeName)
        val tvFree = holder.bind(R.id.tv_free)
        // isFree is compared with the number 1 while isCollect is compared with the string "1";
        // any other value hides the badge.
        tvFree.visibility = if (data.isFree == 1) View.VISIBLE else View.GONE
        val tvCollected = holder.bind(R.id.tv_collected)
        tvCollected.visibility = if (data.isCollect == "1") View.VISIBLE else View.GONE
    }

}
