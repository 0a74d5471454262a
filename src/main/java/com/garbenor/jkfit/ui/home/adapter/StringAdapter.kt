/*
 * Shows plain strings in item_string rows, centering the text when isCenter is true.
 */
package com.garbenor.jkfit.ui.home.adapter

import android.view.Gravity
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R

class StringAdapter(list: ArrayList<String>, val isCenter: Boolean = false) : HFRecyclerAdapter<String>
    (list, R.layout.item_string) {
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.setText(R.id.tv, data)
        // Gravity is set only when isCenter is true and never reset, so otherwise the layout's own
        // gravity applies.
        if (isCenter) (holder.bind(R.id.tv) as TextView).gravity = Gravity.CENTER
    }
}
