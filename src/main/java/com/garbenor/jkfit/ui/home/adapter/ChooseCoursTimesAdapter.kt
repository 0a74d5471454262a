/*
 * Binds strings into item_lesson rows and marks a row's text view selected when its position
 * appears in checkeds.
 */
package com.garbenor.jkfit.ui.home.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R

class ChooseCoursTimesAdapter(list: ArrayList<String>) : HFRecyclerAdapter<String>(list, R.layout.item_lesson) {
     var checkeds= ArrayList<Int>()
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        // A ten-character string is shown from index 5, so its first five characters are dropped.
        if (data.length == 10) {
            holder.setText(R.id.tv, data.substring(5, data.length))
        } else {
            holder.setText(R.id.tv, data)
        }
        holder.bind(R.id.tv).isSelected = position in checkeds

    }
}
