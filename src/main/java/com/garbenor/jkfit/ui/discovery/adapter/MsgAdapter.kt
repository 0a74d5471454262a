/*
 * Binds rows of the message list, choosing between a system-notice look and a user-message look by
 * the message type, and shows the time as a dotted date.
 */
package com.garbenor.jkfit.ui.discovery.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Msg

/**
 * 消息列表的adapter
 */
class MsgAdapter(msgs:ArrayList<Msg>):HFRecyclerAdapter<Msg>(msgs,R.layout.item_msg){
    override fun onBind(holder: ViewHolder, position: Int, data: Msg) {
        val headImage=holder.bind<SimpleDraweeView>(R.id.iv_head)
        val content=holder.bind<TextView>(R.id.tv_content)

        // Type 1 is a system notice: fixed icon and title, no subtitle, and content that may wrap;
        // any other type shows the sender's avatar, name and title, with single-line content.
        if(data.type==1){
            headImage.setActualImageResource(R.mipmap.sys_msg)
            holder.setText(R.id.tv_name,"系统通知")
            holder.setText(R.id.tv_msg,"")
            content.isSingleLine=false
        }else{
            headImage.setImageURI(data.headImg)
            holder.setText(R.id.tv_name,data.userName)
            holder.setText(R.id.tv_msg,data.title)
            content.isSingleLine=true
        }
        holder.setText(R.id.tv_content,data.content)
        // Keeps only the first 10 characters of insertTime and turns dashes into dots, so
        // "yyyy-MM-dd HH:mm" becomes "yyyy.MM.dd"; insertTime must be at least 10 characters long.
        holder.setText(R.id.tv_time,data.insertTime.substring(0,10).replace("-","."))

    }

}
