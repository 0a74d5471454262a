/*
 * Shows recharge options as a coin amount and a price. The row whose position equals checked gets
 * the checked background and primary colours, and every other row gets the unchecked look.
 */
package com.garbenor.jkfit.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.RechargeItem

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

class RechargeAdapter(datas:ArrayList<RechargeItem>) :
        HFRecyclerAdapter<RechargeItem>(datas, R.layout.item_recharge) {
    /**
     * Index of the selected option, starting at the first row. After a caller changes it, the rows
     * must be rebound for the highlight to move.
     */
    var checked = 0
    override fun onBind(holder: ViewHolder, position: Int, data: RechargeItem) {
        // toInt turns wpGold into a whole number for the coin label.
        holder.setText(R.id.tv_coin,"${data.wpGold.toInt()}币")
        holder.setText(R.id.tv_hint,"¥${data.amount}")
        val ll = holder.bind(R.id.ll_bg)
        val tvCoin = holder.bind(R.id.tv_coin) as TextView
        val tvHint = holder.bind(R.id.tv_hint) as TextView
        if(position == checked){
            ll.backgroundResource = R.drawable.bg_recharge_checked
            tvCoin.textColorResource = R.color.colorPrimary
            tvHint.textColorResource = R.color.colorPrimary
        }else{
            ll.backgroundResource = R.drawable.bg_recharge_uncheck
            tvCoin.textColorResource = R.color.textColor66
            tvHint.textColorResource = R.color.textColor66
        }
    }
}
