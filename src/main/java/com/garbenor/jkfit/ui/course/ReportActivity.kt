/*
 * Fetches a physical report for the intent's "id" and shows height, weight, BMI and up to three
 * report images. getData runs once from initView. On success it fills the text views and the
 * shared urls list, which the image click handlers pass to ImagePagerActivity with a fixed
 * position per image. Long-pressing an image saves what the view currently draws as a PNG. Error
 * codes 700 and 600 clear the stored login and send the user to LoginActivity.
 */
package com.garbenor.jkfit.ui.course

import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView

import androidx.core.view.drawToBitmap

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.activity.ImagePagerActivity
import cn.sinata.xldutils.visible

import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Report
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.extention.loadLongImage

import kotlinx.android.synthetic.main.activity_report.*

import java.io.File
import java.io.FileOutputStream

import org.jetbrains.anko.startActivity

class ReportActivity : TransparentStatusBarActivity() {
    /**
     * Falls back to an empty string when the extra is absent, and that value is still sent to
     * queryPhysical.
     */
    private val id: String by lazy { intent.getStringExtra("id") ?: "" }
    /**
     * Filled only in onSuccess, so a tap before the data arrives opens the pager with an empty
     * list.
     */
    var urls = arrayListOf<String>()
    override fun setContentView(): Int {
        return R.layout.activity_report
    }

    override fun initClick() {
        iv_report_1.setOnClickListener {
            startActivity<ImagePagerActivity>("url" to urls, "position" to 0)
        }
        iv_report_2.setOnClickListener {
            startActivity<ImagePagerActivity>("url" to urls, "position" to 1)
        }
        iv_report_3.setOnClickListener {
            startActivity<ImagePagerActivity>("url" to urls, "position" to 2)
        }

        iv_report_1.setOnLongClickListener {
            saveImg(iv_report_1)
            true
        }

        iv_report_2.setOnLongClickListener {
            saveImg(iv_report_2)
            true
        }
        iv_report_3.setOnLongClickListener {
            saveImg(iv_report_3)
            true
        }
    }

    override fun initView() {
        getData()
    }

    private fun saveImg(v: ImageView) {
        try {
            // The file name is the current time in milliseconds, inside the app's own DCIM
            // directory. If that directory is unavailable, the !! throws and the catch shows the
            // failure toast.
            val url =
                "${getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.absolutePath}/${System.currentTimeMillis()}" +
                        ".png"
            val file = File(url)
            if (!file.exists()) {
                file.createNewFile()
            }
            val outStream = FileOutputStream(
                file
            )
            // Saves the bitmap rendered from the ImageView, at its current size, rather than the
            // downloaded image.
            v.drawToBitmap()?.compress(Bitmap.CompressFormat.PNG, 0, outStream)
            outStream.flush()
            outStream.close()
            // Also copies the file into the system gallery. Any failure lands in the catch, which
            // says so.
            MediaStore.Images.Media.insertImage(
                contentResolver, file.absolutePath, url, null
            )
            myToast("图片已保存")
        } catch (e: Exception) {
            myToast("保存失败")
        }
    }

    private fun getData() {
        HttpManager.queryPhysical(id).defaultScheduler()
            .subscribe(object :
                ResultDataSubscriber<Any>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        // For either code, the token and userId are removed, the application's
                        // exit is called, and the login screen is opened.
                        700, 600 -> {
                            SPUtils
                                .instance()
                                .remove("token")
                                .remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            super.onError(code, msg)
                        }
                    }
                    // Runs after both branches, so the loading dialog closes on every error.
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: Any?) {
                    val report = data as Report?
                    report?.let {
                        try {
                            val hei = "${report.height}cm"
                            // For a height of 175 the text is "175cm", and size 14 applies to
                            // characters 3 to 5, the unit only.
                            tv_height.text = SpanBuilder(hei)
                                .size(hei.length - 2, hei.length, 14)
                                .build()
                            val wei = "${report.weight}kg"
                            tv_wight.text = SpanBuilder(wei)
                                .size(wei.length - 2, wei.length, 14)
                                .build()
                            // The BMI and body status are joined. The size span starts at the
                            // first place bodyStatus occurs, so only the status text is resized.
                            val bm = "${report.bmi}${report.bodyStatus}"
                            tv_bmi.text = SpanBuilder(bm)
                                .size(bm.indexOf(report.bodyStatus), bm.length, 14)
                                .build()
                            // Appends rather than replaces, so a second successful load would
                            // repeat the entries.
                            urls.addAll(report.urls)
                            // An empty or null list shows the empty view instead of the images.
                            if (!report.urls.isNullOrEmpty()) {
                                report.urls.firstOrNull()?.loadLongImage(
                                    this@ReportActivity,
                                    iv_report_1
                                )
                                report.urls.get(1)
                                    .loadLongImage(this@ReportActivity, iv_report_2)
                                report.urls.get(2)
                                    .loadLongImage(this@ReportActivity, iv_report_3)
                            } else {
                                tv_empty.visible()
                            }
                        } catch (e: java.lang.Exception) {

                        }

                    }
                    // The dialog closes even when the report is null or the try block stops early.
                    dismissDialog()
                }
            })
    }
}
