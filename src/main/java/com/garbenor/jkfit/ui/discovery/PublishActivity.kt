/*
 * Lets the user write a discovery post with a title, text and either up to nine pictures or one
 * video, uploads the chosen media, then submits the post. imgList backs the PhotoAdapter grid and
 * holds uploaded URLs followed by an empty string that the grid shows as the add cell. Tapping
 * that cell runs takeMedia, which gates the media picker behind the storage permission. Picker
 * results return through onActivityResult, which uploads the files and writes the returned URLs
 * into imgList. The publish button later joins those URLs into the HttpManager.addFind request.
 */
package com.garbenor.jkfit.ui.discovery

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import cn.sinata.xldutils.activity.ImagePagerActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.TipDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.adapter.PhotoAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.OSSUtil
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.uploadWithCompress
import com.garbenor.jkfit.utils.interfaces.StringCallback
import com.garbenor.jkfit.utils.picture.FileUtils
import com.garbenor.jkfit.utils.picture.PictureSelectorHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_publish.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class PublishActivity : TransparentStatusBarActivity() {


    /**
     * Read once from the launching intent; it fixes the video or image flow for the whole
     * activity, including picker limits and which addFind arguments are filled.
     */
    private val isVideo by lazy { intent.getBooleanExtra("isVideo", false) }
    /**
     * Uploaded URLs in display order; while more can be added, the last element is the empty add
     * slot, and the preview, picker-limit and insert logic below all rely on that slot being last.
     */
    private val imgList = ArrayList<String>()
    /**
     * The adapter shares this list instance, so every change to imgList must be followed by
     * notifyDataSetChanged.
     */
    private val imgAdapter = PhotoAdapter(imgList, true)
    override fun setContentView(): Int = R.layout.activity_publish

    override fun initView() {
        if (isVideo) {
            tv_hint.gone()
            tv_1.text = "视频："
        }
        rv_photo.layoutManager = GridLayoutManager(this, 3)
        rv_photo.adapter = imgAdapter
        // Seeds the add slot; without it the grid is empty and nothing can open the picker.
        imgList.add("")
        imgAdapter.notifyDataSetChanged()
    }

    override fun initClick() {

        // position indexes imgList; filtering out only the trailing empty slot keeps the same
        // index pointing at the same picture in the pager.
        imgAdapter.setOnItemClickListener { _, position ->
            if (imgList[position].isEmpty()) {
                //选择图片
                takeMedia()
            } else {
                // video is set only after a video upload, and then the single list entry is its
                // cover, so a tap on it plays the video.
                if (imgAdapter.video.isNotEmpty()) {
                    //预览视频
                    startActivity<VideoPlayerActivity>("videoUrl" to imgAdapter.video)
                } else {
                    //预览图片
                    startActivity<ImagePagerActivity>("url" to imgList.filter { it.isNotEmpty() }, "position" to position)
                }
            }
        }
        tv_action.setOnClickListener {
            val title = et_title.text.toString()
            if (title.isEmpty()) {
                myToast("请填写标题")
                return@setOnClickListener
            }

            val content = et_content.text.toString()
            if (content.isEmpty()) {
                myToast("请填写内容")
                return@setOnClickListener
            }
            // Disabled to stop duplicate submissions; only onError turns it back on.
            tv_action.isEnabled = false
            // Example: ["a","b",""] gives "a,b". In the video flow the list holds only the cover
            // URL, which goes in the fourth argument next to the video URL, with the third null.
            val urlList = imgList.filter { it.isNotEmpty() }
            val url = urlList.joinToString(",")
            defaultScheduler(HttpManager.addFind(title, content, if (isVideo) null else url, if (isVideo) url else null, if (isVideo) imgAdapter.video else null))
                    .subscribe(object : ResultDataSubscriber<Any>(this) {
                        override fun isShowToast(): Boolean = true
                        override fun onSuccess(msg: String?, data: Any?) {
                            myToast("发布成功")
                            // Lets subscribers to REFRESH_DISCOVERY reload after the new post.
                            EventBus.getDefault().post(EmptyEvent(Const.EventCode.REFRESH_DISCOVERY))
                            finish()
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            when (code) {
                                // These codes are handled as a lost login: stored token and userId
                                // are removed, the app exits and the login screen opens.
                                700, 600 -> {
                                    tv_action.isEnabled = true
                                    //删除本地登录信息
                                    SPUtils.instance().remove("token").remove("userId").apply()
                                    //退出程序
                                    (application as JkApplication).exit()
                                    //跳到登录界面
                                    startActivity<LoginActivity>()
                                }

                                else -> {
                                    super.onError(code, msg)
                                    tv_action.isEnabled = true
                                }

                            }
                            dismissDialog()
                        }
                    })

        }
    }

    private fun takeMedia() {
        val permissions = RxPermissions(this)
        //存储权限
        val isPermissionGranted = permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (isPermissionGranted) {
            //已经获得权限
            PictureSelectorHelper.pickMultipleMedia(this, if (isVideo) 1 else 10 - imgList.size, isVideo)
        } else {
            //还没权限
            val isRefused = SPUtils.instance().getBoolean("FILE_REFUSE")
            // Once FILE_REFUSE is stored, the explanation dialog is never shown again and each tap
            // only shows this toast.
            if (isRefused && !isPermissionGranted) {
                //已拒绝
                myToast("缺少文件权限")
                return
            }
            val tipDialog = TipDialog()
            tipDialog.arguments = bundleOf("msg" to "为了访问手机相册选择图片上传，我们需要获取文件读写权限", "ok" to "去授权", "cancel" to "不需要")
            tipDialog.setCallback(object : TipDialog.OnClickCallback {
                @SuppressLint("CheckResult")
                override fun onOk() {
                    permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(object : Consumer<Boolean> {
                                override fun accept(granted: Boolean) {
                                    if (granted) {
                                        //同意
                                        PictureSelectorHelper.pickMultipleMedia(this@PublishActivity, if (isVideo) 1 else 10 - imgList.size, isVideo)
                                    } else {
                                        //拒绝
                                        myToast("缺少文件权限")
                                        // Denying the system prompt sets the same flag as
                                        // cancelling the dialog, so either choice suppresses
                                        // future explanations.
                                        SPUtils.instance().put("FILE_REFUSE", true).apply()
                                    }
                                }
                            })
                }

                override fun onCancel() {
                    SPUtils.instance().put("FILE_REFUSE", true).apply()
                }
            })
            tipDialog.show(supportFragmentManager, "permission")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PictureSelectorHelper.onPickResult(requestCode, resultCode, data, callback = object : StringCallback {
            override fun onResult(rst: String) {
                // A result containing "/" is treated as a local video path to upload; anything
                // else is shown as a message.
                if (rst.contains("/")) {
                    showDialog()
                    //单文件上传
                    Thread(Runnable {
                        // uploadSingle runs on a worker thread, and "-1" is its failure value.
                        val fileUrl = OSSUtil(this@PublishActivity).uploadSingle(rst)
                        if (fileUrl == "-1") {
                            runOnUiThread { dismissDialog(); myToast("上传失败") }
                        } else {
                            dismissDialog()
                            //上传封面
                            Thread(Runnable {
                                // The cover is the video's first frame, uploaded from a second
                                // worker thread under the video's file name plus ".jpg".
                                val cover = FileUtils.getFirstFrame(rst)
                                val coverUrl = OSSUtil(this@PublishActivity).uploadSingle(cover, "${FileUtils.getFileName(rst)}.jpg")
                                runOnUiThread {
                                    imgAdapter.video = fileUrl
                                    Log.e("JKLog", "视频地址:${imgAdapter.video}")
                                    // Clearing removes the "" slot, so after a video upload no add
                                    // cell is shown. The cover URL becomes the only entry; a failed
                                    // cover upload puts the add slot back.
                                    imgList.clear()
                                    if (coverUrl == "-1") {
                                        myToast("上传失败")
                                        imgList.add("")
                                    } else {
                                        Log.e("JKLog", "封面地址:${coverUrl}")
                                        imgList.add(coverUrl)
                                    }
                                    imgAdapter.notifyDataSetChanged()
                                }
                            }).start()
                        }
                    }).start()
                } else {
                    myToast(rst)
                }
            }
        }, multipleCallback = {
            showDialog()
            val uploadedUrls = ArrayList<String>()
            it.forEach { path ->
                path.uploadWithCompress(this, object : StringCallback {
                    override fun onResult(rst: String) {
                        // Results are collected in the order the callbacks arrive, so they may not
                        // follow the selection order.
                        uploadedUrls.add(rst)
                        // The grid is updated only once every selected path has reported back.
                        if (uploadedUrls.size == it.size) {
                            dismissDialog()
                            // Inserting at size - 1 places the new URLs before the trailing add
                            // slot.
                            imgList.addAll(imgList.size - 1, uploadedUrls)
                            // Example: six pictures plus the slot (size 7) and three more uploads
                            // give size 10 with the slot at index 9; removing it hides the add
                            // cell at the nine-picture limit.
                            if (imgList.size == 10) {
                                imgList.removeAt(9)
                            }
                            imgAdapter.notifyDataSetChanged()
                        }
                    }
                })
            }
        })
    }
}
