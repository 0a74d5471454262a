/*
 * Shows filter labels as a single-choice list: the row at checkedIndex gets the primary color and
 * a selected icon at its end, and every other row gets a radio icon.
 */
package com.garbenor.jkfit.ui.home.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R

import org.jetbrains.anko.textColorResource

class FilterAdapter(filters: ArrayList<String>) :
    HFRecyclerAdapter<String>(filters, R.layout.item_filter) {
    /**
     * Defaults to 0, so the first filter starts selected; onBind only reads it.
     */
    var checkedIndex = 0
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        val tv = holder.bind(R.id.tv) as TextView
        tv.text = data
        if (position == checkedIndex) {
            tv.textColorResource = R.color.colorPrimary
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_selected, 0)
        } else {
            tv.textColorResource = R.color.textColor66
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_radiobutton, 0)
        }
    }
}
