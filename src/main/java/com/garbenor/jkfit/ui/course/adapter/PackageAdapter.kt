/*
 * Lists packages as selectable cards, each with a current price, a struck-through original price
 * when the two differ, and a nested list of included courses. The highlighted card comes from the
 * checked field. A tap anywhere in a card's nested list is forwarded to this adapter's own item
 * listener, with the nested RecyclerView as the view and the package's position.
 */
package com.garbenor.jkfit.ui.course.adapter

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.PackageListVO
import com.garbenor.jkfit.network.entity.RecommendCourse

class PackageAdapter(packages: ArrayList<PackageListVO>) : HFRecyclerAdapter<PackageListVO>(packages, R.layout.item_package) {
    /**
     * Index of the selected card. -1 matches no position, so no card is highlighted.
     */
    var checked = -1
    override fun onBind(holder: ViewHolder, position: Int, data: PackageListVO) {
        holder.bind<View>(R.id.cl_bg).also {
            val check = holder.bind<ImageView>(R.id.iv_check)
            if (position == checked) {
                it.setBackgroundResource(R.drawable.bg_green_line_4dp)
                check.setImageResource(R.mipmap.icon_selected)
            } else {
                it.setBackgroundResource(R.drawable.bg_grey_line_4dp)
                check.setImageResource(R.mipmap.icon_radiobutton_grey)
            }
        }
        holder.setText(R.id.tv_name, data.packageName)
        holder.setText(R.id.tv_current_price, SpanBuilder(String.format("¥%.2f", data.price))
                .size(0, 1, 12).build())
        holder.bind<TextView>(R.id.tv_origin_price).let {
            // When both prices are equal the text is cleared, so a recycled view shows no old
            // original price.
            if (data.price == data.amount) it.text = ""
            else {
                it.text = String.format("¥%.2f", data.amount)
                it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }


        //赠送课程
        holder.bind<RecyclerView>(R.id.rv_send).run {
            layoutManager = LinearLayoutManager(this@PackageAdapter.context)
            val list = arrayListOf<RecommendCourse>()
            val adapter = SendCourseAdapter(list)
            list.addAll(data.recommendCourse)
            setAdapter(adapter)
            adapter.setOnItemClickListener { _, _ -> mOnItemClickListener?.onItemClick(this@run, position) }

        }

    }
}
