/*
 * Shows photo thumbnails by URI. In select mode, an empty string marks the add-image slot and
 * every filled item gets a delete button. Deleting removes the entry from the adapter's own list,
 * keeps one empty slot present, clears video and rebinds all rows.
 */
package com.garbenor.jkfit.ui.course.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.extention.clickDelay

class PhotoAdapter(data: ArrayList<String>, val isSelect: Boolean = false) : HFRecyclerAdapter<String>(data, R.layout.item_photo) {
    /**
     * While this is non-empty, every row shows the play overlay. Any delete resets it to empty.
     */
    var video = ""
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.bind<SimpleDraweeView>(R.id.iv_photo).also {
            if (isSelect) {
                if (data.isEmpty()) {
                    it.setActualImageResource(R.mipmap.add_img)
                    holder.bind<View>(R.id.iv_del).gone()
                } else {
                    it.setImageURI(data)
                    holder.bind<View>(R.id.iv_del).run {
                        visible()
                        clickDelay {
                            video = ""

                            mData.removeAt(position)
                            // An add slot is appended only if none exists. For example, deleting
                            // one of three photos from a full list leaves two photos plus one
                            // empty slot.
                            if (!mData.contains("")) mData.add("")
                            notifyDataSetChanged()
                        }
                    }
                }
            } else it.setImageURI(data)
        }
        holder.bind<View>(R.id.iv_play).setVisibility(if (video.isNotEmpty()) View.VISIBLE else View.GONE)
    }


}
