/*
 * Shows lesson count options in item_lesson rows and marks only the row at checked as selected;
 * checked starts at 0, the first option.
 */
package com.garbenor.jkfit.ui.home.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R

class LessonCountAdapter(list: ArrayList<String>) : HFRecyclerAdapter<String>(list, R.layout.item_lesson) {
    var checked: Int = 0

    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.setText(R.id.tv, data)
        holder.bind(R.id.tv).isSelected = position == checked
    }

}
