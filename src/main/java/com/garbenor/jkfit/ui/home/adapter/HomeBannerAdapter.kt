/*
 * Supplies pages to a banner view: each page inflates item_banner, loads the banner's url into its
 * drawee image and hides the bg view.
 */
package com.garbenor.jkfit.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Banner
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(data: ArrayList<Banner>, val context: Context) :
    BannerAdapter<Banner, RecyclerView.ViewHolder?>(data) {
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        // Inflates with the context passed to the constructor and attachToRoot false, leaving the
        // RecyclerView to add the view.
        return BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false))
    }

    override fun onBindView(holder: RecyclerView.ViewHolder?, data: Banner?, position: Int, size: Int) {
        // The cast relies on every holder coming from onCreateHolder.
        holder as BannerViewHolder
        holder.img.setImageURI(data?.url)
        holder.bg.visibility = View.GONE
    }



    inner class BannerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var img: SimpleDraweeView = v.findViewById(R.id.iv)
        var bg:View = v.findViewById(R.id.bg)
    }

}
