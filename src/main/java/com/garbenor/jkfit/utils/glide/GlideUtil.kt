package com.garbenor.jkfit.utils.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtil {
    /** placeholder 0 shows nothing while loading or after a failure. */
    fun load(context: Context, url: String, imageView: ImageView, placeholder: Int) {
        val request = Glide.with(context).load(url)
        if (placeholder != 0) request.placeholder(placeholder).error(placeholder).into(imageView)
        else request.into(imageView)
    }

    /** Shows the first frame of the video at url, e.g. as its cover. */
    fun loadFrame(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).apply(RequestOptions.frameOf(0)).into(imageView)
    }
}
