/*
 * Binds luck items into rows showing a dot, a name and a value, except the item named 更多, which
 * shows only the more label.
 */
package com.garbenor.jkfit.ui.home.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.visible

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.LuckItem

class LuckAdapter(lucks: ArrayList<LuckItem>) : HFRecyclerAdapter<LuckItem>(lucks, R.layout.item_luck) {
    override fun onBind(holder: ViewHolder, position: Int, data: LuckItem) {
        val tvMore: View = holder.bind(R.id.tv_more)
        val tvName: TextView = holder.bind(R.id.tv) as TextView
        val tvValue: View = holder.bind(R.id.tv_value)
        val ivDot: View = holder.bind(R.id.iv_dot)
        // The 更多 row makes the other views invisible rather than gone, so they keep their layout
        // space.
        if (data.name == "更多") {
            tvMore.visible()
            ivDot.invisible()
            tvName.invisible()
            tvValue.invisible()
        } else {
            // Each branch sets all four visibilities, because a recycled row may have shown the
            // other kind before.
            tvMore.gone()
            tvName.visible()
            ivDot.visible()
            tvValue.visible()
            holder.setText(R.id.tv, data.name)
            ivDot.setBackgroundResource(data.indicator)
            holder.setText(R.id.tv_value, data.value)
        }
    }

}
