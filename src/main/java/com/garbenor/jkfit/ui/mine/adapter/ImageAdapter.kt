/*
 * Shows a list of image URIs in which an empty string marks the add-image slot. Deleting a picture
 * removes its entry, adds back one empty slot if none is left, and then redraws the whole list.
 */
package com.garbenor.jkfit.ui.mine.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.R

class ImageAdapter(datas: ArrayList<String>) :
        HFRecyclerAdapter<String>(datas, R.layout.item_img) {
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        val view = holder.bind(R.id.img) as SimpleDraweeView
        val del = holder.bind(R.id.iv_del)
        if(data.isEmpty()){
            // an empty entry is the "add image" placeholder
            view.setActualImageResource(R.mipmap.uploads)
            del.visibility = View.GONE
        }else{
            view.setImageURI(data)
            del.setOnClickListener{
                // Removes the entry this row was bound with. The check that follows makes the add
                // slot reappear when a list without one loses a picture.
                mData.removeAt(position)
                if(!mData.contains("")){
                    mData.add("")
                }
                notifyDataSetChanged()
            }
            del.visibility = View.VISIBLE
        }
    }
}
