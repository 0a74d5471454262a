/*
 * Plays one video whose URL arrives as the "videoUrl" intent extra, under an immersive
 * light-content status bar with the shared title bar hidden. initView attaches a lazily built
 * controller to the player, then sets the URL and starts playback. The pause, resume and destroy
 * callbacks forward the activity lifecycle to the player.
 */
package com.garbenor.jkfit.ui.discovery

import cn.sinata.xldutils.gone
import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.jkfit.R
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_video_player.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videocontroller.component.TitleView
import xyz.doikki.videocontroller.component.VodControlView

// 视频播放页面
class VideoPlayerActivity : TransparentStatusBarActivity() {
    /**
     * Read once on first use; null if the extra was not supplied.
     */
    private val videoUrl by lazy{ intent.getStringExtra("videoUrl") }

    override fun setContentView(): Int {
        return R.layout.activity_video_player
    }

    override fun initClick() {
        iv_back.onClick { onBackPressed() }
    }

    override fun initView() {
        UltimateBar.with(this).statusDark(false).create().immersionBar()
        titleBar.gone()
        // This first access of mController builds the controller, so it exists before playback
        // starts.
        video_player.setVideoController(mController)
        // Release runs before the URL is set, so setUrl and start work on a freshly reset player.
        video_player.release()
        video_player.setUrl(videoUrl)
        video_player.start()
    }

    override fun onPause() {
        super.onPause()
        video_player.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player when the screen goes away.
        video_player.release()
    }

    override fun onResume() {
        super.onResume()
        video_player.resume()
    }

    /**
     * Each component is an empty anonymous subclass of the library view, added to the standard
     * controller.
     */
    private val mController: StandardVideoController by lazy{
        StandardVideoController(this).apply {
            //在控制器上显示视频标题
            addControlComponent(object : CompleteView(this@VideoPlayerActivity) {})
            addControlComponent(object : ErrorView(this@VideoPlayerActivity) {})
            addControlComponent(object : PrepareView(this@VideoPlayerActivity) {

            })
            addControlComponent(object : TitleView(this@VideoPlayerActivity) {}) // 标题
            addControlComponent(object : GestureView(this@VideoPlayerActivity) {})
            addControlComponent(object : VodControlView(this@VideoPlayerActivity) {
            }) // 点播控制条
        }
    }
}
