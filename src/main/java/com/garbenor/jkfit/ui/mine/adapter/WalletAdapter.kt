/*
 * Binds each wallet Detail to an item_wallet row, showing its type as the reason and its insert
 * time and amount as given, without formatting.
 */
package com.garbenor.jkfit.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Detail

class WalletAdapter(list: ArrayList<Detail>) :
        HFRecyclerAdapter<Detail>(list, R.layout.item_wallet) {
    override fun onBind(holder: ViewHolder, position: Int, data: Detail) {
        holder.setText(R.id.tv_reason,data.type)
        // tv_time comes from the library's R class, not the app's.
        holder.setText(cn.sinata.xldutils.R.id.tv_time,data.insertTime)
        holder.setText(R.id.tv_coin,data.amount)
    }
}
