/*
 * Image and view helpers for screens. An image path is compressed with Luban and uploaded through
 * OSSUtil on a background thread, while a BaseActivity dialog stays up until the result returns on
 * the UI thread. Clicks are throttled through the shared ViewClickDelay state, which tracks one
 * view at a time. Two string lookups turn sign names and signed numbers into mipmap icons.
 */
package com.garbenor.jkfit.utils.extention

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.utils.myToast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.OSSUtil
import com.garbenor.jkfit.utils.glide.GlideUtil
import com.garbenor.jkfit.utils.interfaces.StringCallback
import com.ypx.imagepicker.utils.PBitmapUtils

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Takes this string as a file path and uploads that file. The callback receives the URL on the UI
 * thread.
 */
fun String.uploadWithCompress(act: BaseActivity, callback: StringCallback) {
    Luban.with(act).load(File(this))
            .ignoreBy(100)
            .setTargetDir(PBitmapUtils.getPickerFileDirectory(act).absolutePath + File.separator)
            .filter {
                // Skip empty paths and GIFs
                !(it.isEmpty() || it.toLowerCase().endsWith(".gif"))
            }
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    Log.e("gwx", "压缩完成")
                    Thread {
                        // The upload call blocks, so it runs on a plain thread, and all UI work is
                        // posted back with runOnUiThread.
                        val url = OSSUtil(act).uploadSingle(file.path)
                        act.runOnUiThread {
                            act.dismissDialog()
                            // A failed upload ("-1") is toasted and not handed on as a URL.
                            if (url == "-1") act.myToast("上传失败") else callback.onResult(url)
                            // A file under 100 KB or a GIF comes back as the picked file itself,
                            // which stays; only a compressed copy is removed.
                            if (file.path != File(this@uploadWithCompress).path) file.delete()
                        }
                    }.start()
                }

                // On failure the dialog is closed and, as for a failed upload, the user is told.
                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    act.dismissDialog()
                    act.myToast("上传失败")
                }

                override fun onStart() {
                    Log.e("gwx", "压缩开始")
                    // The dialog cannot be cancelled, so the user waits until onSuccess or onError
                    // dismisses it.
                    act.showDialog(canCancel = false)
                }

            }).launch()
}

/** Ignores repeated clicks on the same view within [ViewClickDelay.SPACE_TIME]. */
inline fun View.clickDelay(crossinline clickAction: () -> Unit) {
    setOnClickListener {
        // A click on a different view always fires at once and takes over the slot, so clicks that
        // alternate between two views are never throttled.
        if (hashCode() != ViewClickDelay.hash) {
            ViewClickDelay.hash = hashCode()
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            clickAction()
        } else if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.SPACE_TIME) {
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            clickAction()
        }
    }
}

fun String.loadLongImage(context: Context, imageView: ImageView) {
    Glide.with(context)
            .asBitmap()
            .load(this)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The cast throws unless the view's parent is a ConstraintLayout. For example,
                    // a 750x3000 bitmap gives the ratio "750:3000".
                    val params = imageView.layoutParams as ConstraintLayout.LayoutParams
                    params.dimensionRatio = "${resource.width}:${resource.height}"
                    imageView.layoutParams = params
                    // After the ratio is set, the URL is loaded a second time through GlideUtil
                    // for display.
                    GlideUtil.load(context, this@loadLongImage, imageView, 0)
                }
            })
}

/**
 * Maps each of twelve sign names to a mipmap. Any other string, including an empty one, gets the
 * 天蝎座 icon.
 */
fun String.getStarIcon() = when (this) {
    "白羊座" -> R.mipmap.baiyangzuo
    "金牛座" -> R.mipmap.jinniuzuo
    "双子座" -> R.mipmap.twis
    "巨蟹座" -> R.mipmap.juxiezuo
    "狮子座" -> R.mipmap.shizizuo
    "处女座" -> R.mipmap.chunvzuo
    "天秤座" -> R.mipmap.tianpingzuo
    "天蝎座" -> R.mipmap.tianhezuo
    "射手座" -> R.mipmap.shooter
    "摩羯座" -> R.mipmap.mojiezuo
    "水瓶座" -> R.mipmap.shuipingzuo
    "双鱼座" -> R.mipmap.double_fish
    else -> R.mipmap.tianhezuo
}


/**
 * Returns 0 for empty, zero or non-numeric text. For example, "-2.5" gives icondown, "3" gives
 * iconup and "abc" gives 0.
 */
fun String.getArrowIcon() = when {
    isEmpty() -> 0
    else -> try {
        when {
            toDouble() == 0.0 -> 0
            else -> if (startsWith("-")) {
                R.mipmap.icondown
            } else {
                R.mipmap.iconup
            }
        }
    } catch (e: Exception) {
        0
    }
}
