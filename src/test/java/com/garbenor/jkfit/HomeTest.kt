/*
 * Robolectric tests for the main screen's tabs and the home dashboard, run on the shared AppTest
 * harness. Most tests log in the seed account, start the main activity and wait until the luck
 * grid is filled before reading the home tab's views. At that point the asynchronous dashboard
 * load is known to have landed. Each test then drives dialogs and wheels by their visible labels,
 * waits for the changed figure to appear, and checks that the change also reached the backend
 * through info().
 */
package com.garbenor.jkfit

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.widget.WheelView
import com.garbenor.jkfit.dialog.NoticeDialog
import com.garbenor.jkfit.network.entity.Banner
import com.garbenor.jkfit.ui.course.CourseFragment
import com.garbenor.jkfit.ui.discovery.DiscoveryFragment
import com.garbenor.jkfit.ui.home.HomeFragment
import com.garbenor.jkfit.ui.home.StarActivity
import com.garbenor.jkfit.ui.mine.MineFragment
import com.garbenor.jkfit.ui.mine.UserInfoActivity
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class HomeTest : AppTest() {
    /**
     * The home dashboard is the root view of the first tab, index 0.
     */
    private fun home() = tab(0)

    /**
     * Leaves the main activity logged in and showing a fully loaded home tab. Callers can then
     * read figures without polling for each one.
     */
    private fun dashboard(): View {
        loggedIn()
        startMain()
        luckShown()
        return home()
    }

    /**
     * Returns once the first luck cell has non-empty text. An empty or absent grid keeps the wait
     * going.
     */
    private fun luckShown() = waitUntil("the luck grid") { texts(R.id.tv_value, home().findViewById(R.id.rv_luck)).firstOrNull()?.isNotEmpty() == true }

    /**
     * Finds the one fragment among tab0..tab3 that is currently visible. single throws if none is
     * visible or if more than one is, so a broken tab switch fails here rather than returning a
     * wrong index.
     */
    private fun shownTab() = (0..3).single { main.supportFragmentManager.findFragmentByTag("tab$it")?.isVisible == true }

    @Test
    fun j13_tabsAndBannerEventsSwitchTabs() {
        loggedIn()
        startMain()
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab0") is HomeFragment)
        tap("运动")
        assertEquals(1, shownTab())
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab1") is CourseFragment)
        tap("发现")
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab2") is DiscoveryFragment)
        tap("我的")
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab3") is MineFragment)
        // A banner whose modelName names the home page switches back to tab 0 without any tap. The
        // next banner, which also carries a pageName, lands on the discovery tab at index 2.
        Banner(modelName = "首页").jumpPage(main)
        // jumpPage only posts the switch, so the looper must run before the visible tab changes.
        idle()
        assertEquals(0, shownTab())
        Banner(modelName = "发现", pageName = "主页").jumpPage(main)
        idle()
        assertEquals(2, shownTab())
    }

    @Test
    fun j14_dashboardShowsTheUsersFigures() {
        val home = dashboard()
        assertEquals("健身达人", home.text(R.id.tv_name))
        // The seed weight of 68.00 is split into an integer part and a fractional part with its
        // leading dot. It shows as "68" and ".00".
        assertEquals("68", home.text(R.id.tv_weight))
        assertEquals(".00", home.text(R.id.tv_weight_1))
        assertEquals("公斤", home.text(R.id.tv_unit))
        assertEquals("0.50", home.text(R.id.tv_last))
        // The distance to target is current minus target: 68.00 − 62.00 = 6.00.
        assertEquals("6.00", home.text(R.id.tv_to_target))
        // The BMI is 68 / 1.70² ≈ 23.53, shown to one decimal as 23.5.
        assertEquals("23.5", home.text(R.id.tv_bmi))
        assertEquals("正常", home.text(R.id.tv_state))
        assertEquals("62.00", home.text(R.id.tv_target))
        assertEquals("金牛座：今日运势", home.text(R.id.tv_star_name))
        val luck = texts(R.id.tv_value, home.findViewById(R.id.rv_luck))
        assertEquals(8, luck.size)
        assertTrue(luck[0].endsWith("%"))
        val chart = home.findViewById<LineChart>(R.id.chart)
        // The chart holds four history points, and index 3, the last one, is labelled with
        // yesterday's date as month.day without zero padding.
        assertEquals(4, chart.data.entryCount)
        val yesterday = LocalDate.now().minusDays(1)
        assertEquals("${yesterday.monthValue}.${yesterday.dayOfMonth}", chart.xAxis.valueFormatter.getFormattedValue(3f))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_health).visibility)
        assertTrue(home.text(R.id.tv_base_rate).endsWith("大卡"))
        assertTrue(home.text(R.id.tv_tizhi).endsWith("%"))
        assertEquals("体重正常，继续保持规律运动和健康饮食。", home.text(R.id.tv_tip))
    }

    /** A device writing decimals with a comma shows the same split figures. */
    @Test
    fun commaDecimalLocale_showsTheFiguresAlike() {
        // The default locale is process-wide, so it is saved and restored in finally to keep later
        // tests in the normal locale.
        val before = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            val home = dashboard()
            // Under a locale with a comma decimal separator, the same dot-separated strings must
            // still appear.
            assertEquals(listOf("68", ".00", "0.50", "6.00", "23.5", "62.00"),
                listOf(R.id.tv_weight, R.id.tv_weight_1, R.id.tv_last, R.id.tv_to_target, R.id.tv_bmi, R.id.tv_target).map { home.text(it) })
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun j15_noticeShowsOncePerNotice() {
        dashboard()
        // The notice dialog is a child of the home fragment, not of the activity, so it is looked
        // up in that fragment's child manager.
        val notice = main.supportFragmentManager.findFragmentByTag("tab0")!!.childFragmentManager
        waitUntil("the notice") { notice.findFragmentByTag("notice") is NoticeDialog }
        (notice.findFragmentByTag("notice") as NoticeDialog).requireView().click(R.id.tv_ok)
        assertNull(notice.findFragmentByTag("notice"))
        // Confirming the notice stores yesterday's date under MsgTime. That is the day of the
        // notice shown.
        assertEquals(LocalDate.now().minusDays(1).toString(), SPUtils.instance().getString("MsgTime"))
        startMain()
        luckShown()
        // Several short sleeps with looper runs give any delayed notice request time to finish.
        // The notice must still not reappear after a restart.
        repeat(10) { Thread.sleep(30); idle() }
        assertNull(main.supportFragmentManager.findFragmentByTag("tab0")!!.childFragmentManager.findFragmentByTag("notice"))
    }

    @Test
    fun j16_recordedWeightRefreshesHome() {
        val home = dashboard()
        home.click(R.id.iv_add)
        assertEquals("记录体重", view("记录体重").text)
        // The two wheels take the integer and the fractional part, so this records 66.50.
        pick("66", "50")
        tap("确认")
        waitUntil("the new weight") { home.text(R.id.tv_weight) == "66" }
        assertEquals(".50", home.text(R.id.tv_weight_1))
        // The change since the last record is 68.00 − 66.50 = 1.50.
        assertEquals("1.50", home.text(R.id.tv_last))
        val chart = home.findViewById<LineChart>(R.id.chart)
        // The new record adds a fifth point, and index 4 is labelled as today instead of with a
        // date.
        assertEquals(5, chart.data.entryCount)
        assertEquals("今天", chart.xAxis.valueFormatter.getFormattedValue(4f))
        assertEquals("66.50", info()["weight"].asString)
    }

    @Test
    fun j17_targetWeightRefreshesHome() {
        val home = dashboard()
        home.click(R.id.iv_edit)
        // The target wheel opens at the current target of 62.
        assertEquals("62", shownViews().filterIsInstance<WheelView>()[0].seletedItem)
        pick("60", "00")
        tap("确认")
        waitUntil("the new target") { home.text(R.id.tv_target) == "60.00" }
        // After the target changes to 60.00, the distance becomes 68.00 − 60.00 = 8.00.
        assertEquals("8.00", home.text(R.id.tv_to_target))
        assertEquals("60.00", info()["target"].asString)
    }

    @Test
    fun j18_starSignChangedFromHomeAndFromHoroscope() {
        val home = dashboard()
        tap("切换星座")
        assertEquals("金牛座", shownViews().filterIsInstance<WheelView>()[0].seletedItem)
        pick("双子座")
        tap("确定")
        waitUntil("the new sign") { home.text(R.id.tv_star_name) == "双子座：今日运势" }
        tapRow("更多")
        val star = next<StarActivity>()
        waitUntil("the horoscope") { view("双子座").isShown }
        tap("双子座")
        pick("天秤座")
        tap("确定")
        // A sign changed inside the horoscope screen is saved to the backend before that screen's
        // label is checked. Home then picks it up as well.
        waitUntil("the sign at the backend") { info()["constellation"].asString == "天秤座" }
        assertEquals("天秤座", star.page("today").text(R.id.tv_change))
        waitUntil("home refreshed") { home.text(R.id.tv_star_name) == "天秤座：今日运势" }
    }

    @Test
    fun j19_horoscopeByPeriod() {
        loggedIn()
        // The horoscope screen opens directly with a starting sign passed as an extra.
        val star = start<StarActivity>("star" to "金牛座")
        val cn = DateTimeFormatter.ofPattern("yyyy年MM月dd日")
        waitUntil("today") { star.page("today").text(R.id.tv_time) == "日期：" + LocalDate.now().format(cn) }
        assertEquals(8, texts(R.id.tv, star.page("today").findViewById(R.id.rv_luck)).size)
        val pager = star.findViewById<ViewPager>(R.id.view_pager)
        // Pager indexes 0 to 4 hold the today, tomorrow, week, month and year pages. Each page
        // formats its date line differently.
        pager.currentItem = 1
        waitUntil("tomorrow") { star.page("tomorrow").text(R.id.tv_time) == "日期：" + LocalDate.now().plusDays(1).format(cn) }
        pager.currentItem = 2
        // The week page shows a date range, so only the dash is checked. The week page also hides
        // the luck grid.
        waitUntil("this week") { star.page("week").text(R.id.tv_time).contains("-") }
        assertEquals("运势详情", star.page("week").text(R.id.tv_1))
        assertEquals(View.GONE, star.page("week").findViewById<View>(R.id.rv_luck).visibility)
        assertTrue(star.page("week").text(R.id.tv_tip).isNotEmpty())
        pager.currentItem = 3
        waitUntil("this month") { star.page("month").text(R.id.tv_time) == "日期：${LocalDate.now().year}年${LocalDate.now().monthValue}月" }
        pager.currentItem = 4
        waitUntil("this year") { star.page("year").text(R.id.tv_time) == "日期：${LocalDate.now().year}年" }
    }

    @Test
    fun emptySectionsOfferCompletion() {
        // A freshly registered account has no weight, target or sign. Every dashboard section
        // therefore shows its empty prompt, and the chart is hidden.
        register("13900000001")
        loggedIn("13900000001")
        startMain()
        val home = home()
        for (id in listOf(R.id.tv_empty_1, R.id.tv_empty_2, R.id.tv_empty_3, R.id.tv_empty_4)) {
            assertEquals(View.VISIBLE, home.findViewById<View>(id).visibility)
        }
        assertEquals(View.GONE, home.findViewById<View>(R.id.chart).visibility)
        tap("去记录")
        assertEquals("记录体重", view("记录体重").text)
        // With no weight recorded yet, the weight wheel starts at 60.
        assertEquals("60", shownViews().filterIsInstance<WheelView>()[0].seletedItem)
        tap("取消")
        tap("去设置")
        assertEquals("设置目标体重", view("设置目标体重").text)
        tap("取消")
        tapRow("更多")
        // Without a sign, the more row starts no activity.
        assertNull(shadowOf(app).peekNextStartedActivity())
        home.click(R.id.tv_complete_4)
        val profile = next<UserInfoActivity>()
        assertEquals("用户0001", profile.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun weightInJinOffersUpTo600() {
        // This seeded account uses the jin unit.
        loggedIn("13800000001")
        startMain()
        val home = home()
        assertEquals("斤", home.text(R.id.tv_unit))
        home.click(R.id.iv_add)
        // Reads the text of the last child row inside the weight wheel's first child group. In jin
        // that row must show 600, the largest offered value.
        assertEquals("600", shownViews().filterIsInstance<WheelView>()[0].let { (it.getChildAt(0) as ViewGroup).let { c -> (c.getChildAt(c.childCount - 1) as TextView).text } })
        pick("310", "40")
        tap("确认")
        waitUntil("the new weight") { home.text(R.id.tv_weight) == "310" }
    }
}
