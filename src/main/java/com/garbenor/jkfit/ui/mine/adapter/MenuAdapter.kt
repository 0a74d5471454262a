/*
 * Shows menu names, each with an icon drawn above its text, and picks that icon by row position
 * from a fixed list.
 */
package com.garbenor.jkfit.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R

class MenuAdapter (names:ArrayList<String>) :
        HFRecyclerAdapter<String>(names, R.layout.item_menu) {
    /**
     * Icons pair with names by index, so the names list must keep this order and hold at most
     * these eight entries.
     */
    private val icons = arrayListOf(R.mipmap.kecheng,R.mipmap.collected_course,R.mipmap.dongtai,R.mipmap.qianbao
            , R.mipmap.dengji,R.mipmap.coupon, R.mipmap.yinhangka, R.mipmap.share_to)
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.setText(R.id.tv_name,data)
        val view = holder.bind(R.id.tv_name) as TextView
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0,icons[position],0,0)
    }
}
