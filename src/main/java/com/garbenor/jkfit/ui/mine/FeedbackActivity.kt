/*
 * Collects a feedback text and up to nine uploaded images and submits them with
 * HttpManager.feedBack. imgList holds the uploaded image URLs plus one trailing empty string,
 * which is the add cell the shared PhotoAdapter draws. initView seeds that empty entry, and
 * tapping it runs takeMedia. takeMedia checks storage permission, showing a TipDialog first if
 * needed, then opens the picker for the remaining slots. onActivityResult passes the picked paths
 * to uploadPhoto, which inserts the uploaded URLs before the add cell. tv_action strips the add
 * cell, joins the URLs and posts them with the text.
 */
package com.garbenor.jkfit.ui.mine

import android.Manifest
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.activity.ImagePagerActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.TipDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.adapter.PhotoAdapter
import com.garbenor.jkfit.ui.discovery.VideoPlayerActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.extention.uploadWithCompress
import com.garbenor.jkfit.utils.interfaces.StringCallback
import com.garbenor.jkfit.utils.picture.PictureSelectorHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.startActivity

class FeedbackActivity : TransparentStatusBarActivity() {

    /**
     * The list is shared by reference with imgAdapter, so changes show up only after
     * notifyDataSetChanged; the empty entry is always kept last while it exists.
     */
    private val imgList = arrayListOf<String>()
    private val imgAdapter = PhotoAdapter(imgList, true)

    override fun initClick() {
        imgAdapter.setOnItemClickListener { _, position ->
            val item = imgList[position]
            // An empty entry can only be the add cell.
            if (item.isEmpty()) {
                takeMedia()
            } else if (imgAdapter.video.isNotEmpty()) {//如果是视频
                startActivity<VideoPlayerActivity>(
                    "videoUrl" to imgAdapter.video
                )
            } else {
                // The add cell is last, so position still matches the filtered list: for
                // ["a","b",""], tapping 1 opens ["a","b"] at index 1.
                val imgs = imgList.filter { it.isNotEmpty() }
                startActivity<ImagePagerActivity>("url" to imgs, "position" to position)
            }
        }
        val tvAction: TextView = findViewById(R.id.tv_action)
        tvAction.clickDelay {
            val content = findViewById<EditText>(R.id.et_content).text.toString()
            // Only an exactly empty string is rejected; the text is not trimmed.
            if (content.isEmpty()) {
                myToast("请填写反馈内容")
                return@clickDelay
            }
            // For ["u1","u2",""] this gives "u1,u2"; with no images the empty string becomes null.
            val imgs = imgList.filter { it.isNotEmpty() }.joinToString(",")
            HttpManager.feedBack(content, imgs.ifEmpty { null })
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun isShowToast() = true

                    override fun onSuccess(msg: String?, data: Any?) {
                        myToast("提交成功")
                        finish()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Codes 700 and 600 clear the stored token and userId, call exit on
                        // JkApplication and open LoginActivity; other codes take the default error
                        // handling.
                        if (code == 700 || code == 600) {
                            SPUtils.instance()
                                .remove("token")
                                .remove("userId")
                                .apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else
                            super.onError(code, msg)
                        dismissDialog()
                    }
                })
        }
    }

    private fun takeMedia() {
        val rxPermissions = RxPermissions(this)
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // imgList.size counts the add cell, so with 3 images (size 4) the picker allows 6,
            // keeping the total at 9.
            PictureSelectorHelper.pickMultipleMedia(this, 10 - imgList.size, false)
        } else {
            // Once FILE_REFUSE is stored, no dialog is shown again and each tap only shows a
            // toast.
            if (SPUtils.instance().getBoolean("FILE_REFUSE") && !rxPermissions.isGranted(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                myToast("缺少文件权限")
                return
            }
            TipDialog().apply {
                arguments = bundleOf(
                    "msg" to "为了访问手机相册选择图片上传，我们需要获取文件读写权限",
                    "ok" to "去授权",
                    "cancel" to "不需要"
                )
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // The permission is requested only after the user confirms the dialog; a
                        // denial stores FILE_REFUSE as well.
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe {
                                if (it) {
                                    PictureSelectorHelper.pickMultipleMedia(this@FeedbackActivity, 10 - imgList.size, false)
                                } else {
                                    this@FeedbackActivity.myToast("缺少文件权限")
                                    SPUtils.instance().put("FILE_REFUSE", true)
                                        .apply()
                                }
                            }
                    }

                    override fun onCancel() {
                        // Cancelling the dialog also stores FILE_REFUSE.
                        SPUtils.instance().put("FILE_REFUSE", true)
                            .apply()
                    }
                })
            }.show(supportFragmentManager, "permission")
        }
    }

    override fun initView() {
        val tv2: TextView = findViewById(R.id.tv_2)
        tv2.text = SpanBuilder("*反馈内容：").color(this, 0, 1, R.color.colorRed).build()

        val rvPhoto: RecyclerView = findViewById(R.id.rv_photo)
        rvPhoto.layoutManager = GridLayoutManager(this, 3)
        rvPhoto.adapter = imgAdapter
        // Seeds the add cell so that an empty grid still offers a place to tap.
        imgList.add("")
        imgAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the list callback is used; the picked local paths go to uploadPhoto.
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data,
            object : StringCallback {
                override fun onResult(rst: String) {
                }
            }) { uploadPhoto(it) }
    }

    override fun setContentView() = R.layout.activity_feedback

    /**
     * Each path is compressed and uploaded separately. The URLs are collected in the order the
     * uploads finish. The dialog is dismissed and the grid updated only when the number of results
     * equals the number of picked paths.
     */
    private fun uploadPhoto(list: List<String>) {
        showDialog()
        val imgs = arrayListOf<String>()
        list.forEach { s ->
            s.uploadWithCompress(this, object : StringCallback {
                override fun onResult(rst: String) {
                    imgs.add(rst)
                    if (imgs.size == list.size) {
                        dismissDialog()
                        // Inserting at size - 1 keeps the add cell last.
                        imgList.addAll(imgList.size - 1, imgs)
                        // Size 10 means 9 images plus the add cell, so index 9 is the add cell.
                        // For example, 6 images plus the add cell plus 3 new ones gives 10, which
                        // drops the add cell.
                        if (imgList.size == 10) {
                            imgList.removeAt(9)
                        }
                        imgAdapter.notifyDataSetChanged()
                    }
                }
            })
        }
    }

}
