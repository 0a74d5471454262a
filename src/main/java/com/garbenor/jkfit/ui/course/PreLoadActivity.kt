/*
 * Shows a loading screen while the first videos of the course passed in the intent are queued for
 * preloading, then hands the course on to VideoDetailActivity. initView registers with EventBus
 * and queues at most five tasks, each with its list index. Each PRELOADED InfoEvent is handled on
 * the UI thread, where distinct finished URLs are counted to drive the progress bar and
 * percentage. When all queued videos are counted, the screen forwards and finishes, and onDestroy
 * unregisters.
 */
package com.garbenor.jkfit.ui.course

import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.TrainInfo
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.home.VideoDetailActivity
import com.garbenor.jkfit.utils.cache.PreloadManager
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.InfoEvent

import kotlinx.android.synthetic.main.activity_preload.*

import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class PreLoadActivity : TransparentStatusBarActivity() {
    private val course: TrainInfo? by lazy {
        intent.getParcelableExtra<TrainInfo>("course")
    }
    private val preloaded = arrayListOf<String>()

    override fun setContentView(): Int {
        return R.layout.activity_preload
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        // The bar's max is the number of queued videos, at most 5, or 100 when the course or its
        // video list is null.
        mProgressBar.max = course?.videos?.take(5)?.size ?: 100
        course?.videos?.take(5)?.forEachIndexed { index, video ->
            PreloadManager.getInstance(this).addPreloadTask(video.courseVideo, index)
        }

    }

    @Subscribe
    fun preloaded(e: InfoEvent) {
        // a video finished preloading
        if (e.code == Const.EventCode.PRELOADED) {
            runOnUiThread {
                val array = course?.videos?.map { it.courseVideo } ?: listOf<String>()
                // Repeat events for one URL and URLs not in this course are ignored, so each video
                // counts once.
                if (array.contains(e.info) && !preloaded.contains(e.info)) {
                    preloaded.add(e.info)
                    mProgressBar.progress = preloaded.size
                    // Integer division: 2 finished of 5 gives 200 / 5 = 40%.
                    tv_progress.text = "${(preloaded.size * 100) / mProgressBar.max}%"
                    // A course with 8 videos completes after 5 distinct URLs, and one with 3
                    // videos after 3.
                    if (preloaded.size == min(array.size, 5)) {
                        tv_progress.text = "100%"
                        startActivity<VideoDetailActivity>("course" to course)
                        finish()
                    }

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initClick() {

    }
}
