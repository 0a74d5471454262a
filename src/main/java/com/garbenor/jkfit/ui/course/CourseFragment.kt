/*
 * Shows a course screen with a banner carousel, filter groups and a paged, searchable course list,
 * and loads all three once the fragment first becomes visible. Each section has its own
 * HttpManager request whose subscriber fills a backing list and then notifies that list's adapter.
 * getData later finds the filter groups by their label text and reads whichever items are checked
 * to build the course query. The page field holds paging state; refresh, load-more, search and an
 * EventBus event reset or advance it before calling getData. All three requests handle a
 * TOKEN_INVALID message by clearing the stored token and userId and opening LoginActivity.
 */
package com.garbenor.jkfit.ui.course

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Banner
import com.garbenor.jkfit.network.entity.Course
import com.garbenor.jkfit.network.entity.Filter
import com.garbenor.jkfit.network.entity.FilterBean
import com.garbenor.jkfit.network.entity.FilterItem
import com.garbenor.jkfit.ui.course.adapter.FilterAdapter
import com.garbenor.jkfit.ui.home.adapter.CourseAdapter
import com.garbenor.jkfit.ui.home.adapter.HomeBannerAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.fragment_course.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class CourseFragment : BaseFragment() {
    override fun contentViewId(): Int {
        return R.layout.fragment_course
    }

    /**
     * getImg refills this list in place, so bannerAdapter keeps working on the same instance.
     */
    private val bannerImg: ArrayList<Banner> = ArrayList()
    /**
     * Lazy because requireContext needs an attached fragment; onFirstVisibleToUser is the first
     * place it is touched.
     */
    private val bannerAdapter: HomeBannerAdapter by lazy {
        HomeBannerAdapter(
            bannerImg,
            requireContext()
        )
    }
    /**
     * filterAdapter shows this list; getFilter fills it, and getData reads the checked flags from
     * it.
     */
    private val filterList = ArrayList<Filter>()
    private val filterAdapter = FilterAdapter(filterList)
    /**
     * 1-based page index: refresh sets it to 1, load-more adds one, and a failed load-more
     * (non-token error) takes it back.
     */
    private var page = 1
    /**
     * courseAdapter shares this list, so a click position indexes it directly.
     */
    private val course: ArrayList<Course> = ArrayList()
    private val courseAdapter = CourseAdapter(course)
    /**
     * Null when the search box is empty, so no search term is sent; otherwise it holds the box
     * text as typed.
     */
    var search: String? = null
    /**
     * Wires views and listeners, then starts the banner, filter and first-page course requests;
     * the EventBus registration here is paired with the unregister in onDestroy.
     */
    override fun onFirstVisibleToUser() {
        EventBus.getDefault().register(this)
        (banner as com.youth.banner.Banner<Banner, HomeBannerAdapter>).setAdapter(bannerAdapter)
        banner.setIndicator(CircleIndicator(requireContext()))
        rv_filter.layoutManager = LinearLayoutManager(requireContext())
        rv_filter.adapter = filterAdapter
        rv_course.layoutManager = LinearLayoutManager(requireContext())
        rv_course.adapter = courseAdapter
        courseAdapter.setOnItemClickListener { _, position ->
            requireActivity().startActivity<CourseDetailActivity>("id" to course[position].id)
        }
        tv_my_course.setOnClickListener { requireActivity().startActivity<MyCourseActivity>() }
        // autoRefresh triggers the refresh listener below, which reads the box again and resets
        // page to 1.
        tv_search.clickDelay {
            val txt = et_search.text.toString()
            search = if (txt.isNullOrEmpty()) null else txt
            (requireActivity() as BaseActivity).hideInputMethod()
            refreshLayout.autoRefresh()
        }
        // Reads the search box again, so a plain pull-to-refresh also applies whatever text is in
        // the box.
        refreshLayout.setOnRefreshListener {
            val txt = et_search.text.toString()
            search = if (txt.isNullOrEmpty()) null else txt
            page = 1
            getData()
        }
        // page is advanced before the request; onError rolls it back if that page fails.
        refreshLayout.setOnLoadMoreListener {
            page += 1
            getData()
        }
        banner.setOnBannerListener { data, _ ->
            (data as Banner).jumpPage(requireContext())
        }
        getImg()
        getFilter()
        page = 1
        getData()

    }

    private fun getFilter() {
        HttpManager.getList().defaultScheduler()
            .subscribe(object : ResultDataSubscriber<FilterBean>(this@CourseFragment) {
                override fun onError(code: Int, msg: String) {
                    // The token check compares the message text, not the code.
                    if (msg == "TOKEN_INVALID") {
                        // Expired login: drop stored credentials and go back to login
                        SPUtils.instance().remove("token")
                            .remove("userId").apply()
                        (activity!!.application as JkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    // Runs in both branches, so any loading dialog is closed either way.
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: FilterBean?) {
                    dismissDialog()
                    val filterBean = data
                    // Clearing first stops a repeated call from duplicating the groups.
                    filterList.clear()
                    // Server data fills the first two groups; null data still yields empty groups,
                    // so getData's lookups by label still find them.
                    filterList.add(
                        Filter(
                            "类型：",
                            filterBean?.fitnessType ?: ArrayList<FilterItem>()
                        )
                    )
                    filterList.add(
                        Filter(
                            "部位：",
                            filterBean?.fitnessPosition ?: ArrayList<FilterItem>()
                        )
                    )
                    // Difficulty and duration options are fixed here; their ids are what getData
                    // sends.
                    filterList.add(
                        Filter(
                            "难度：", arrayListOf(
                                FilterItem(1, "H1"),
                                FilterItem(2, "H2"),
                                FilterItem(3, "H3"),
                                FilterItem(4, "H4"),
                                FilterItem(5, "H5")
                            )
                        )
                    )
                    filterList.add(
                        Filter(
                            "时长：", arrayListOf(
                                FilterItem(1, "小于10分钟"),
                                FilterItem(2, "10-20分钟"),
                                FilterItem(3, "大于20分钟")
                            )
                        )
                    )
                    filterAdapter.notifyDataSetChanged()
                }

                override fun isShowToast(): Boolean {
                    return true
                }
            })
    }

    /**
     * Builds one comma-separated value per group from its checked items; for example, difficulty
     * items 2 and 4 checked gives "2,4". The part group joins names rather than ids. If filters
     * have not loaded yet, find returns null and no filter is sent.
     */
    private fun getData() {
        // Checked filter items joined as comma-separated query values
        val difficulty =
            filterList.find { it.name == "难度：" }?.list?.filter { it.checked }
                ?.joinToString(",") { it.id.toString() }
        val part = filterList.find { it.name == "部位：" }?.list?.filter { it.checked }
            ?.joinToString(",") { it.name }
        val time = filterList.find { it.name == "时长：" }?.list?.filter { it.checked }
            ?.joinToString(",") { it.id.toString() }
        val typeItem = filterList.find { it.name == "类型：" }?.list?.filter { it.checked }
            ?.joinToString(",") { it.id.toString() }
        // Empty strings become null so that a group with nothing checked is left out; for example,
        // no duration checked gives "" and then null.
        HttpManager.queryCourseList(
            page,
            difficulty.let { if (it.isNullOrEmpty()) null else it },
            part.let { if (it.isNullOrEmpty()) null else it },
            time.let { if (it.isNullOrEmpty()) null else it },
            typeItem.let { if (it.isNullOrEmpty()) null else it },
            search
        ).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<Course>>(this@CourseFragment) {
                override fun onError(code: Int, msg: String) {
                    if (msg == "TOKEN_INVALID") {
                        // Stops the refresh or load-more indicator that matches the request before
                        // leaving for login.
                        if (page == 1) refreshLayout.finishRefresh(false)
                        else refreshLayout.finishLoadMore(false)
                        SPUtils.instance().remove("token")
                            .remove("userId").apply()
                        (activity!!.application as JkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        // The failed page is asked for again by the next load-more.
                        if (page == 1) refreshLayout.finishRefresh(false)
                        else { refreshLayout.finishLoadMore(false); page-- }
                    }
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: List<Course>?) {
                    dismissDialog()
                    // Page 1 replaces the list and later pages append to it.
                    if (page == 1) course.clear()
                    course.addAll(data ?: arrayListOf())
                    courseAdapter.notifyDataSetChanged()
                    // Branch order matters: an empty total list ends with no more data on refresh,
                    // and an empty later page ends load-more. For example, page 3 returning []
                    // after 20 courses takes the second branch. Otherwise the normal finish for
                    // the page type is used.
                    if (course.isEmpty()) {
                        refreshLayout.finishRefreshWithNoMoreData()
                    } else if (data.isNullOrEmpty()) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else if (page == 1) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }

                override fun isShowToast(): Boolean {
                    return true
                }
            })
    }

    private fun getImg() {
        HttpManager.queryBanner().defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ArrayList<Banner>>(this@CourseFragment) {
                override fun onError(code: Int, msg: String) {
                    if (msg == "TOKEN_INVALID") {
                        SPUtils.instance().remove("token")
                            .remove("userId").apply()
                        (activity!!.application as JkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: ArrayList<Banner>?) {
                    dismissDialog()
                    bannerImg.clear()
                    bannerImg.addAll(data ?: arrayListOf())
                    bannerAdapter.notifyDataSetChanged()
                    banner.setCurrentItem(1)
                }

                override fun isShowToast(): Boolean {
                    return true
                }
            })
    }

    /**
     * Called through EventBus; only REFRESH_COURSE events act. resetNoMoreData turns load-more
     * back on after an earlier end of data, then page 1 is reloaded without the pull animation.
     */
    @Subscribe
    fun refresh(e: EmptyEvent) {
        if (e.code == Const.EventCode.REFRESH_COURSE) {
            refreshLayout.resetNoMoreData()
            page = 1
            getData()
        }
    }

    /**
     * Unregisters so EventBus stops delivering refresh events to this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
