/*
 * Lists course packages with their remaining lessons and lets the user pick one that covers count
 * lessons; a pick updates checked and redraws the list.
 */
package com.garbenor.jkfit.ui.home.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.PayCourse

class CoursePayAdapter(list: ArrayList<PayCourse>, val count: Int) :
    HFRecyclerAdapter<PayCourse>(list, R.layout.item_pay_course) {
    /**
     * Position of the chosen package; -1 means none, so no row starts selected.
     */
    var checked = -1

    override fun onBind(holder: ViewHolder, position: Int, data: PayCourse) {
        val tv = holder.bind(R.id.tv_course) as TextView
        val builder = SpanBuilder("${data.name} (剩余：${data.courseNum}课时)")
        tv.text = builder.color(context, 0, data.name.length, R.color.textColor66).build()
        // Packages with fewer than count lessons left are drawn at half opacity and ignore clicks,
        // e.g. 3 left with count 4.
        if (data.courseNum >= count) {
            tv.alpha = 1f
        } else {
            tv.alpha = 0.5f
        }
        tv.isSelected = position == checked

        tv.setOnClickListener {
            if (data.courseNum >= count) {
                checked = position
                notifyDataSetChanged()
            }
        }

    }

}
