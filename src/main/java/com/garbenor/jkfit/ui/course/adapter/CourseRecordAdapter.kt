/*
 * Binds purchase records to rows showing type, time and amount, and colors each amount by the sign
 * written in its text.
 */
package com.garbenor.jkfit.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.CourseRecord
import org.jetbrains.anko.textColorResource

class CourseRecordAdapter(records: ArrayList<CourseRecord>) : HFRecyclerAdapter<CourseRecord>(records, R.layout.item_course_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: CourseRecord) {
        holder.setText(R.id.tv_name, data.purchaseType)
        holder.setText(R.id.tv_time,data.purchaseTime)
        holder.setText(R.id.tv_record,data.purchaseAmount)
        // The sign is read from the text, not from a number: "-30" gets the price color, while
        // "30" or "+30" gets green.
        holder.bind<TextView>(R.id.tv_record).textColorResource = if (data.purchaseAmount.startsWith("-")) R.color.color_text_price else R.color.textColorGreen
    }
}
