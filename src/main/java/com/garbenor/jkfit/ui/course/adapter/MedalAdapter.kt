/*
 * Shows medal names in a grid, with each icon picked by row position rather than by the name text.
 */
package com.garbenor.jkfit.ui.course.adapter

import android.widget.ImageView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.jkfit.R
import org.jetbrains.anko.imageResource

class MedalAdapter(medalList: ArrayList<String>) : HFRecyclerAdapter<String>(medalList, R.layout.item_medal_grid) {
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.setText(R.id.tv_name,data)
        holder.bind<ImageView>(R.id.iv_medal).imageResource = getLevelRes(position)
    }

    /**
     * Maps positions 0 to 5 to six mipmap icons in a fixed order. Any other position, such as 6 or
     * more, falls back to ic_king.
     */
    fun getLevelRes(position: Int): Int = when(position){
        0->R.mipmap.xinren
        1->R.mipmap.qingtong
        2->R.mipmap.baiyin
        3->R.mipmap.huangjin
        4->R.mipmap.zuanshi
        5->R.mipmap.dashi
        else->R.drawable.ic_king
    }
}
