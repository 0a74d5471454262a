/*
 * Draws one filter option as a rounded chip in one of three looks: checked, unavailable in mine
 * mode, or normal.
 */
package com.garbenor.jkfit.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.FilterItem
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

class FilterItemAdapter(list: ArrayList<FilterItem>) : HFRecyclerAdapter<FilterItem>(list, R.layout.item_filter_item) {
    /**
     * FilterAdapter sets this before the list is attached. While it is false, the unavailable look
     * is never used.
     */
    var isMine = false
    override fun onBind(holder: ViewHolder, position: Int, data: FilterItem) {
        holder.setText(R.id.tv_name, data.name)

        holder.bind<TextView>(R.id.tv_name).run {
            // The checked look wins over the disabled look, so an item with checked true and isUse
            // 0 still gets the main-color background and white text.
            if (data.checked) {
                backgroundResource = R.drawable.bg_maincolor_16
                textColorResource = R.color.white
            } else if (isMine && data.isUse == 0) {
                backgroundResource = R.drawable.bg_grey_16dp
                textColorResource = R.color.disableColor
            } else {
                backgroundResource = R.drawable.bg_grey_16dp
                textColorResource = R.color.textColor
            }
        }
    }
}
