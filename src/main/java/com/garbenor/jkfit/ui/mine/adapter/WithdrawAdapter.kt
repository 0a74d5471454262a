/*
 * Shows withdrawal records with time, amount and state. The state is red for 已拒绝, primary for 已通过
 * and the default colour otherwise, and the reason line appears only for 已拒绝 rows.
 */
package com.garbenor.jkfit.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Detail

import org.jetbrains.anko.textColorResource

class WithdrawAdapter(list: ArrayList<Detail>) :
        HFRecyclerAdapter<Detail>(list, R.layout.item_withdraw) {
    override fun onBind(holder: ViewHolder, position: Int, data: Detail) {
        // insertTime must be at least 16 characters long. For example, yyyy-MM-dd HH:mm:ss becomes
        // yyyy.MM.dd HH:mm.
        holder.setText(cn.sinata.xldutils.R.id.tv_time,data.insertTime.substring(0,16).replace("-","."))
        holder.setText(R.id.tv_coin,data.amount)
        holder.setText(R.id.tv_state,data.state)
        val tvStatus = holder.bind(R.id.tv_state) as TextView
        tvStatus.textColorResource = when(data.state){
            "已拒绝"->R.color.colorRed
            "已通过"->R.color.colorPrimary
            else->R.color.textColor
        }
        val reason = holder.bind(R.id.tv_reason) as TextView
        if(data.state == "已拒绝"){
            reason.visible()
            reason.text = "拒绝理由：${data.reason}"
        }else{
            // This is hidden explicitly because a recycled row may still show the reason from an
            // earlier rejected item.
            reason.gone()
        }
    }
}
