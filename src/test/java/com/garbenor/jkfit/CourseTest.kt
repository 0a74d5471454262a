package com.garbenor.jkfit

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.activity.ImagePagerActivity
import com.garbenor.jkfit.ui.course.CourseDetailActivity
import com.garbenor.jkfit.ui.course.CourseFinishActivity
import com.garbenor.jkfit.ui.course.PreLoadActivity
import com.garbenor.jkfit.ui.course.ReportActivity
import com.garbenor.jkfit.ui.discovery.DynamicActivity
import com.garbenor.jkfit.ui.home.VideoDetailActivity
import com.garbenor.jkfit.ui.course.MyCourseActivity
import com.garbenor.jkfit.ui.mine.CollectedCourseActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import xyz.doikki.videoplayer.player.VideoView

class CourseTest : AppTest() {
    /**
     * With no root, texts keeps only the views in the window of the last one found, so a list in a
     * window underneath does not mix in.
     */
    private fun courses() = texts(R.id.tv)

    /**
     * Passes only on exactly this list in this order; a missing, extra or reordered name keeps it
     * waiting until the 15 s run out and the test fails.
     */
    private fun waitCourses(vararg names: String) = waitUntil("courses ${names.toList()}") { courses() == names.toList() }

    private fun courseTab() {
        loggedIn()
        // Unlike startMain, this does not wait for the user's data; the wait for the six names
        // below stands in for it, and they are the unfiltered list the other tests narrow down.
        start<MainActivity>()
        tap("运动")
        waitCourses("晨间唤醒瑜伽", "流瑜伽进阶", "燃脂有氧操", "HIIT腹部燃脂", "马甲线塑形", "手臂线条雕刻")
    }

    /**
     * Real page [position] sits at adapter position position + 1, so each lookup adds one. The
     * jump skips smooth scrolling, and the holder must be laid out before its view can be clicked.
     */
    private fun tapBanner(position: Int) {
        val banner = byId<com.youth.banner.Banner<*, *>>(R.id.banner)
        banner.setCurrentItem(position + 1, false)
        // The ViewPager2's first child is the RecyclerView that holds its pages.
        val pager = banner.viewPager2.getChildAt(0) as RecyclerView
        waitUntil("banner $position") { pager.findViewHolderForAdapterPosition(position + 1) != null }
        pager.findViewHolderForAdapterPosition(position + 1)!!.itemView.click()
    }

    @Test
    fun j20_courseTabSearchesAndFiltersWithBanner() {
        courseTab()
        assertEquals(4, byId<com.youth.banner.Banner<*, *>>(R.id.banner).realCount)
        type(R.id.et_search, "瑜伽")
        tap("搜索")
        waitCourses("晨间唤醒瑜伽", "流瑜伽进阶")
        // The filter narrows the search result rather than replacing it: of the two search
        // results, only one is H3.
        tapRow("H3")
        waitCourses("流瑜伽进阶")
    }

    @Test
    fun j21_bannerTapsRouteToDetailPostAndTabs() {
        courseTab()
        tapBanner(0)
        // askedFor reads the intent without starting the activity, so MainActivity stays on top
        // and the next banner page can be tapped.
        assertEquals("2", askedFor<CourseDetailActivity>().getStringExtra("id"))
        tapBanner(1)
        assertEquals("1", askedFor<DynamicActivity>().getStringExtra("id"))
        tapBanner(2)
        // Pages 2 and 3 switch MainActivity's tab instead of starting anything; going back to "运动"
        // first puts the banner on screen again.
        waitUntil("discovery tab") { byId<TextView>(R.id.tv_discovery).isSelected }
        tap("运动")
        tapBanner(3)
        waitUntil("home tab") { byId<TextView>(R.id.tv_home).isSelected }
    }

    @Test
    fun j22_myCoursesSearchAndFilterBoughtCourses() {
        courseTab()
        tap("我的课程")
        next<MyCourseActivity>()
        waitCourses("马甲线塑形", "手臂线条雕刻")
        type(R.id.et_search, "手臂")
        tap("搜索")
        waitCourses("手臂线条雕刻")
        type(R.id.et_search, "")
        // The refresh asks again with the now empty search text, bringing both bought courses back
        // before the filter is tried.
        byId<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitCourses("马甲线塑形", "手臂线条雕刻")
        tapRow("腹部")
        waitCourses("马甲线塑形")
    }

    @Test
    fun j23_courseDetailShowsPriceOrStart() {
        courseTab()
        tapRow("流瑜伽进阶")
        val paid = next<CourseDetailActivity>()
        waitFor("¥99.00")
        assertEquals("18分钟｜H3", paid.findViewById<TextView>(R.id.tv_time).text.toString())
        listOf("1、站立体式", "2、平衡体式", "3、放松冥想", "立即购买").forEach { view(it) }
        // This course shows its price and buy button with the start button hidden; the next course
        // shows the start button instead.
        assertFalse(paid.findViewById<View>(R.id.tv_start).isShown)
        tapRow("晨间唤醒瑜伽")
        next<CourseDetailActivity>()
        waitFor("开始训练")
    }

    @Test
    fun j24_collectUncollectAndCollectedListWithTabsAndSearch() {
        loggedIn()
        val detail = start<CourseDetailActivity>("id" to "1")
        waitFor("晨间唤醒瑜伽")
        detail.click(R.id.iv_collected)
        // The collected list holds one entry before this click and two after, so its size shows
        // the click reached the backend.
        waitUntil("collected") { api("base/appUser/collectCourse").asJsonArray.size() == 2 }
        start<CollectedCourseActivity>()
        waitCourses("晨间唤醒瑜伽", "燃脂有氧操")
        tapRow("腿部")
        waitCourses("燃脂有氧操")
        tapRow("全部")
        waitCourses("晨间唤醒瑜伽", "燃脂有氧操")
        type(R.id.et_search, "瑜伽")
        tap("搜索")
        waitCourses("晨间唤醒瑜伽")
        // The detail activity is still alive under the collected list, so a second click on it
        // uncollects and the size falls back to 1.
        detail.click(R.id.iv_collected)
        waitUntil("uncollected") { api("base/appUser/collectCourse").asJsonArray.size() == 1 }
    }

    @Test
    fun filtersOfEachGroupAreJoinedAndSentToTheBackend() {
        courseTab()
        // Rows of one group widen the result and a row of another group narrows it. H2 gives 2
        // courses and H2 or H4 gives 3. Adding 腹部 leaves 1, and tapping H4 again removes it, so H2
        // with 腹部 matches none.
        tapRow("H2")
        waitCourses("燃脂有氧操", "手臂线条雕刻")
        tapRow("H4")
        waitCourses("燃脂有氧操", "HIIT腹部燃脂", "手臂线条雕刻")
        tapRow("腹部")
        waitCourses("HIIT腹部燃脂")
        tapRow("H4")
        waitUntil("no course") { courses().isEmpty() }
    }

    @Test
    fun courseListPagesToTheEnd() {
        courseTab()
        val refresh = byId<SmartRefreshLayout>(R.id.refreshLayout)
        // The first call starts loading page 2; once that is done, a second call is refused
        // because the list has reached its end, and the count stays at 6.
        assertTrue(refresh.autoLoadMore())
        waitUntil("page 2") { refresh.state == RefreshState.None }
        assertFalse(refresh.autoLoadMore())
        assertEquals(6, courses().size)
    }

    @Test
    fun myCoursesRefuseFiltersOfUnboughtTypes() {
        loggedIn()
        start<MyCourseActivity>()
        waitCourses("马甲线塑形", "手臂线条雕刻")
        tapRow("瑜伽")
        // The refusal comes at once, so the toast is read without waiting; an H2 filter still
        // works afterwards.
        assertEquals("暂未购买当前类型课程", toast())
        tapRow("H2")
        waitCourses("手臂线条雕刻")
    }

    private fun startTraining(id: String, mediaMs: Int) {
        // The provider answers every data source with this length, so every video played later in
        // the test lasts mediaMs.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(mediaMs, 0) }
        val start = start<CourseDetailActivity>("id" to id).findViewById<View>(R.id.tv_start)
        waitUntil("the start button") { start.isShown }
        start.click()
    }

    private fun preloadAndPlay(): VideoDetailActivity {
        next<PreLoadActivity>()
        return next<VideoDetailActivity>()
    }

    @Test
    fun j28_trainWithRiskNoticePreloadAndPlayerControls() {
        loggedIn()
        // With this weight stored, the start click first shows a notice that must be confirmed;
        // j29, without it, goes straight to preloading.
        api("base/appUser/setWeight", "type" to "2", "weight" to "95")
        startTraining("1", 60_000)
        waitFor("确认并继续")
        assertTrue(byId<TextView>(R.id.tv_content).text.startsWith("运动前请确认身体状况良好"))
        tap("确认并继续")
        val video = preloadAndPlay()
        val player = video.findViewById<VideoView>(R.id.mVideoView)
        waitUntil("playing") { player.currentPlayState == VideoView.STATE_PLAYING }
        view("1/2 呼吸与热身")
        video.click(R.id.iv_next)
        waitFor("2/2 拜日式")
        video.click(R.id.iv_last)
        waitFor("1/2 呼吸与热身")
        val play = video.findViewById<View>(R.id.iv_play)
        // performClick without idle, so the pause is checked as it happens; the button's selected
        // state marks the pause, and resuming is waited for.
        play.performClick()
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
        assertTrue(play.isSelected)
        play.performClick()
        waitUntil("playing again") { player.currentPlayState == VideoView.STATE_PLAYING && !play.isSelected }
    }

    @Test
    fun j29_quitMidCourseSavesProgressAndResumesThere() {
        loggedIn()
        startTraining("1", 60_000)
        val video = preloadAndPlay()
        video.click(R.id.iv_next)
        waitFor("2/2 拜日式")
        waitUntil("5 s into the video") { video.findViewById<VideoView>(R.id.mVideoView).currentPosition >= 5000 }
        video.onBackPressed()
        idle()
        tap("确定")
        waitUntil("saved and closed") { video.isFinishing }
        // The saved progress names the second video, 12, and a time in seconds, which the resume
        // check below turns into milliseconds.
        val saved = api("base/sports/startTrain", "courseId" to "1").asJsonObject
        assertEquals("12", saved["beforeVideoId"].asString)
        assertTrue(saved["beforeTime"].asInt >= 5)
        startTraining("1", 60_000)
        val player = preloadAndPlay().findViewById<VideoView>(R.id.mVideoView)
        waitUntil("playing") { player.currentPlayState == VideoView.STATE_PLAYING }
        view("2/2 拜日式")
        assertTrue(player.currentPosition >= saved["beforeTime"].asInt * 1000L)
    }

    @Test
    fun j30_finishCourseAndClockIn() {
        loggedIn()
        // A 1 s media length lets both videos end on their own, so the app asks for
        // CourseFinishActivity with no further taps.
        startTraining("1", 1_000)
        preloadAndPlay()
        next<CourseFinishActivity>()
        view("您已坚持运动：3天！")
        tap("立即打卡")
        waitFor("已打卡")
        assertEquals("打卡成功", toast())
        assertFalse(view("已打卡").isEnabled)
        view("打卡奖励券")
        assertEquals(13, api("base/appUser/userInfo").asJsonObject["clockIn"].asInt)
    }

    @Test
    fun j31_physicalReportShowsFiguresAndImages() {
        loggedIn()
        val report = start<ReportActivity>("id" to "1")
        waitFor("170cm")
        assertEquals("68.00kg", byId<TextView>(R.id.tv_wight).text.toString())
        assertEquals("23.5正常", byId<TextView>(R.id.tv_bmi).text.toString())
        report.click(R.id.iv_report_2)
        // The pager gets all three report images and starts at 1, the second one, which was
        // tapped.
        askedFor<ImagePagerActivity>().let {
            assertEquals(3, (it.getSerializableExtra("url") as List<*>).size)
            assertEquals(1, it.getIntExtra("position", -1))
        }
        // The first image must be laid out before the long click; exactly one non-empty PNG must
        // then be in the app's external DCIM folder.
        waitUntil("the first image") { report.findViewById<View>(R.id.iv_report_1).height > 0 }
        report.findViewById<View>(R.id.iv_report_1).performLongClick()
        val saved = report.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.listFiles()!!
        assertTrue(saved.single().name.endsWith(".png") && saved.single().length() > 0)
    }
}
