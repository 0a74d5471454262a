/*
 * Plays a course's videos one after another and tracks training time, resuming where the learner
 * left off. initView builds one progress bar per video, picks the start video and offset, and
 * creates a main-thread Handler whose message 0 repeats every second to count time and redraw the
 * bars. Player callbacks in onPlayStateChanged advance `current`, apply the pending seek and start
 * the ticks. Finishing the last video reports completion and opens CourseFinishActivity. Leaving
 * early asks for confirmation and then saves the position and time through saveProgress.
 */
package com.garbenor.jkfit.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible

import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.TipDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.FinishBean
import com.garbenor.jkfit.network.entity.TrainInfo
import com.garbenor.jkfit.network.entity.VideoBean
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.CourseFinishActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.cache.PreloadManager
import com.garbenor.jkfit.utils.glide.GlideUtil

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.jetbrains.anko.startActivity

import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class VideoDetailActivity : TransparentStatusBarActivity(), BaseVideoView.OnStateChangeListener {

    /**
     * Read lazily from the "course" intent extra; when it is null, initView sets up no bars, no
     * playback and no handler.
     */
    private val course by lazy { intent.getParcelableExtra<TrainInfo>("course") }

    /**
     * Filled once from the course's videos; the bars in ll_progress share its order, so child i
     * belongs to video i.
     */
    val videoList = arrayListOf<VideoBean>()

    /**
     * Index of the playing video; it becomes videoList.size after the last video completes, which
     * the tick and saveProgress check for.
     */
    var current = -1
    /**
     * Training time in seconds; it starts from the course's realTime and grows by one on each
     * tick.
     */
    var seconds = 0

    /**
     * Becomes null only after leaving, so that later `handler?.` calls do nothing.
     */
    var handler: Handler? = null

    /**
     * Set only when the last video completes; onBackPressed then skips the confirmation dialog.
     */
    private var studyFinish = false

    override fun setContentView(): Int = R.layout.activity_video_detail

    override fun initView() {
        titleBar.gone()
        titleBar1.setTitle("课程详情")
        mVideoView.setOnStateChangeListener(this)
        course?.let {
            videoList.addAll(it.videos)
            if (videoList.isNotEmpty()) {
                videoList.forEachIndexed { index, videoBean ->
                    val bar = layoutInflater.inflate(R.layout.item_progress, ll_progress, false) as ProgressBar
                    // The drawable depends on the bar's position: a lone bar, the first, the last,
                    // or one in the middle.
                    if (videoList.size == 1) {
                        bar.progressDrawable = getDrawable(R.drawable.progress_drawable)
                    } else {
                        when (index) {
                            0 -> {
                                bar.progressDrawable = getDrawable(R.drawable.progress_drawable_left)
                            }
                            videoList.lastIndex -> {
                                bar.progressDrawable = getDrawable(R.drawable.progress_drawable_right)
                            }
                            else -> {
                                bar.progressDrawable = getDrawable(R.drawable.progress_drawable_mid)
                            }
                        }
                    }
                    val params = bar.layoutParams as LinearLayout.LayoutParams
                    // Each bar's width is weighted by its video's length in seconds. Videos of 60
                    // and 30 seconds get two thirds and one third of the row.
                    params.weight = videoBean.time.toFloat()
                    bar.layoutParams = params
                    // With max set to the length in seconds, a bar's progress is the number of
                    // seconds played.
                    bar.max = videoBean.time
                    ll_progress.addView(bar)
                }
                // Resumes at the video with beforeVideoId, or at the first video when none matches.
                // seekTo must be set before play(), because STATE_PREPARED reads it.
                current = videoList.map { videoBean -> videoBean.id }.indexOf(it.beforeVideoId).coerceAtLeast(0)
                seekTo = it.beforeTime.toLong()
                play()
                seconds = it.realTime
                // Shown as minutes:seconds, so 125 seconds reads "02:05".
                tv_train_time.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                // Ticks once a second: updates the training time and the progress bars
                handler = object : Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        if (msg.what == 0) {
                            seconds++
                            tv_train_time.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                            // Each tick queues the next, and the chain runs until message 0 is
                            // removed.
                            handler?.sendEmptyMessageDelayed(0, 1000)
                            // After the last video completes, `current` equals the list size, so
                            // the last video is used instead.
                            val videoBean = videoList[if (current == videoList.size) current - 1 else current]
                            // Rounds milliseconds up to whole seconds, so 12300 ms gives 13 and
                            // 12000 ms gives 12.
                            var progress = if (mVideoView.currentPosition % 1000 == 0L) {
                                (mVideoView.currentPosition / 1000)
                            } else {
                                (mVideoView.currentPosition / 1000 + 1)
                            }
                            // The rounded value can exceed the video's length, so it is capped
                            // there, e.g. 31 becomes 30 for a 30-second video.
                            if (progress > videoBean.time.toLong()) {
                                progress = videoBean.time.toLong()
                            }
                            // Once all videos are done, the label shows the full length of the
                            // last video.
                            tv_time.text = "${formTime(if (current == videoList.size) videoBean.time.toLong() else progress)}/${formTime(videoBean.time.toLong())}"
                            // Bars before the current one are drawn full.
                            videoList.take(current).forEachIndexed { index, videoBean ->
                                (ll_progress.getChildAt(index) as ProgressBar).progress = videoBean.time
                            }
                            // When `current` equals the list size there is no such child, so this
                            // is skipped and every bar stays full from the step above.
                            if (ll_progress.getChildAt(current) != null) {
                                (ll_progress.getChildAt(current) as ProgressBar).progress = progress.toInt()
                                Log.e("mmp", "播放器进度：${mVideoView.currentPosition}，转换后秒数：$progress")
                            }
                            // Bars after the current one are reset to zero, which covers going
                            // back with iv_last.
                            if (current < videoList.lastIndex) {
                                videoList.subList(current + 1, videoList.size).forEach {
                                    (ll_progress.getChildAt(videoList.indexOf(it)) as ProgressBar).progress = 0
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initClick() {
        iv_play.setOnClickListener {
            // A selected button means paused.
            iv_play.isSelected = !iv_play.isSelected
            if (iv_play.isSelected) {
                mVideoView.pause()
                handler?.removeMessages(0)
            } else {
                // Only after the last video has completed, `current` is one past the end; stepping
                // back replays the final video.
                if (mVideoView.currentPlayState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    current--
                    play()
                } else {
                    mVideoView.start()
                    handler?.sendEmptyMessageDelayed(0, 1000)
                }
            }
        }
        iv_next.setOnClickListener {
            if (current < videoList.lastIndex) {
                current++
                iv_cover.visible()
                play()
            }
        }
        iv_last.setOnClickListener {
            // No wrap-around at the first video; no cover is shown when going back.
            if (current != 0) {
                current--
                play()
            }
        }
    }

    private fun play() {
        // Preload tasks for every video are added again on each call, with the list index as their
        // position.
        videoList.forEachIndexed { index, videoBean ->
            PreloadManager.getInstance(this).addPreloadTask(videoBean.courseVideo, index)
        }
        val videoBean = videoList[current]
        // The old source is released before a new URL is set, and the URL comes through
        // PreloadManager.
        mVideoView.release()
        mVideoView.setUrl(PreloadManager.getInstance(this).getPlayUrl(videoBean.courseVideo))
        mVideoView.start()
        // E.g. "2/5 name" for the second of five videos.
        tv_name.text = String.format("%d/%d %s", current + 1, videoList.size, videoBean.videoName)
        tv_time.text = "0''/${formTime(videoBean.time.toLong())}"
    }

    /**
     * Offset in seconds for the next prepared video; it is cleared after one use, so only the
     * first video resumes mid-way.
     */
    private var seekTo: Long = 0

    fun formTime(second: Long): String {
        return if (second >= 60) {
            // 75 gives "1'15''" and 45 gives "45''".
            String.format("%d'%d''", second / 60, second % 60)
        } else {
            String.format("%d''", second)
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {

    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            VideoView.STATE_PLAYBACK_COMPLETED -> {
                // A completed video moves `current` on; reaching the list size means every video
                // has been played.
                current++
                if (current == videoList.size) {
                    studyFinish = true
                    iv_play.isSelected = true
                    // The training time stops with the last video.
                    handler?.removeMessages(0)
                    val videoBean = videoList[current - 1]
                    showDialog()
                    defaultScheduler(HttpManager.completeInfo(videoBean.courseId))
                        .subscribe(object : ResultDataSubscriber<FinishBean>(this) {
                            override fun onSuccess(msg: String?, data: FinishBean?) {
                                val finishBean = data
                                // The finish screen gets the result, the training seconds and the
                                // course id.
                                startActivity<CourseFinishActivity>("data" to finishBean, "time" to seconds, "courseId" to videoBean.courseId)
                                // Because studyFinish is already true, this closes the screen with
                                // no dialog.
                                onBackPressed()
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
                                when (code) {
                                    // For these two codes, the stored token and userId are
                                    // removed, the app's exit() is called and LoginActivity is
                                    // opened; other codes go to the default handling.
                                    700, 600 -> {
                                        SPUtils.instance()
                                                .remove("token")
                                                .remove("userId")
                                                .apply()
                                        (application as JkApplication).exit()
                                        startActivity<LoginActivity>()
                                    }
                                    else -> super.onError(code, msg)
                                }
                                dismissDialog()
                            }
                        })
                } else {
                    iv_cover.visible()
                    play()
                }
            }
            VideoView.STATE_PAUSED -> iv_play.isSelected = true
            VideoView.STATE_PREPARED -> {
                Log.e("Video playState", "视频准备就绪")
                // The player seeks in milliseconds, so the stored seconds are multiplied by 1000.
                mVideoView.seekTo(seekTo * 1000)
                seekTo = 0
                handler?.let {
                    // The check stops a second tick chain from starting when a video is prepared
                    // while ticks are already queued.
                    if (!it.hasMessages(0)) {
                        it.sendEmptyMessageDelayed(0, 1000)
                    }
                }
            }
            VideoView.STATE_PLAYING -> {
                Log.e("Video playState", "视频PLAYING")
                iv_play.isSelected = false
                iv_cover.gone()
                // A frame of the next video is loaded into the cover while playing, so the cover
                // can be shown over the switch to it.
                if (current < videoList.lastIndex) {
                    GlideUtil.loadFrame(this, videoList[current + 1].courseVideo, iv_cover)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE is set before super.onCreate, so the window's content is kept out of
        // screenshots and recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // The training time stops while the screen is in the background, and onResume restarts it
        // only when no tick is pending.
        mVideoView.pause()
        handler?.removeMessages(0)
    }

    override fun onResume() {
        super.onResume()
        mVideoView.resume()
        handler?.let {
            if (!it.hasMessages(0)) {
                it.sendEmptyMessageDelayed(0, 1000)
            }
        }
    }

    private fun saveProgress() {
        // Nothing is saved once every video has completed.
        if (current == videoList.size) return
        // The video is taken from course.videos, which has the same order as videoList, so
        // `current` selects the same entry.
        val videoBean = course?.videos?.get(current)
        val courseId = videoBean?.courseId ?: ""
        val videoId = videoBean?.id ?: ""
        // Sends the position within the current video in whole seconds, along with the total
        // training seconds.
        defaultScheduler(HttpManager.exit(courseId, videoId, mVideoView.currentPosition / 1000, seconds))
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        // The ticks stop once the progress is saved; after a failure the training
                        // time goes on counting.
                        handler?.removeMessages(0)
                        handler = null
                        finish()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true
                    // Same handling as for completion: codes 700 and 600 clear the stored login
                    // and open LoginActivity.
                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            700, 600 -> {
                                SPUtils.instance()
                                        .remove("token")
                                        .remove("userId")
                                        .apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check guards the synthetic view reference.
        if (mVideoView != null) {
            // Preload tasks are cleared before the player is released and stops reporting to this
            // activity.
            PreloadManager.getInstance(this).removeAllPreloadTask()
            mVideoView.release()
            mVideoView.removeOnStateChangeListener(this)
        }
    }

    override fun onBackPressed() {
        if (studyFinish) {
            handler?.removeMessages(0)
            handler = null
            super.onBackPressed()
        } else {
            // Confirming leaves through saveProgress, which finishes only after the save succeeds;
            // cancelling keeps playing.
            TipDialog.show(supportFragmentManager, "当前课程未完成全部训练，确认退出吗？", object : TipDialog.OnClickCallback {
                override fun onOk() {
                    saveProgress()
                }

                override fun onCancel() {}
            })
        }
    }
}
