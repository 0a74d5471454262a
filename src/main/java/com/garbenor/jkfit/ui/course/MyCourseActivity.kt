/*
 * Shows the user's own courses as a paged list that can be narrowed by checkable filter groups and
 * an optional search text. initView registers for EventBus events, wires both RecyclerViews and
 * starts a filter fetch and a page-1 course fetch. The search button, pull-to-refresh, load-more
 * and the refresh event all end in getData. getData reads the shared page counter, the search text
 * and the checked items in filterList. Page 1 replaces the course list and later pages append to
 * it, while codes 700 and 600 in either request clear the stored token and userId and open the
 * login screen.
 */
package com.garbenor.jkfit.ui.course

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.R
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Course
import com.garbenor.jkfit.network.entity.Filter
import com.garbenor.jkfit.network.entity.FilterBean
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.adapter.FilterAdapter
import com.garbenor.jkfit.ui.home.adapter.CourseAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_my_course.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class MyCourseActivity : TransparentStatusBarActivity() {
    /**
     * Null when the search box is empty, so getData then passes no search text; it is only re-read
     * on search or pull-to-refresh, not on load-more.
     */
    var search: String? = null
    /**
     * One-based page index shared by every request; load-more raises it before fetching, and a
     * failed load-more lowers it again.
     */
    private var page = 1
    private val filterList = arrayListOf<Filter>()
    /**
     * The adapter is built on this same list instance, so getFilter only has to refill the list
     * and notify, and getData sees the checked flags of whatever items the list holds.
     */
    private val filterAdapter = FilterAdapter(filterList, true)
    private val course = arrayListOf<Course>()
    /**
     * Backed by the course list, so item positions reported by the adapter index directly into it.
     */
    private val courseAdapter = CourseAdapter(course)


    override fun setContentView(): Int = R.layout.activity_my_course

    override fun initClick() {
        tv_search.clickDelay {
            // takeIf maps an empty box to null rather than an empty string.
            search = et_search.text.toString().takeIf { it.isNotEmpty() }
            hideInputMethod()
            // Without this reset, a list that earlier hit its end would keep load-more disabled
            // for the new search results.
            refreshLayout.resetNoMoreData()
            page = 1
            getData()
        }
        courseAdapter.setOnItemClickListener { _, position ->
            startActivity<CourseDetailActivity>("id" to course[position].id)
        }
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        rv_filter.layoutManager = LinearLayoutManager(this)
        rv_filter.adapter = filterAdapter
        rv_course.layoutManager = LinearLayoutManager(this)
        rv_course.adapter = courseAdapter
        refreshLayout.setOnRefreshListener {
            search = et_search.text.toString().takeIf { it.isNotEmpty() }
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        // The two requests are started one after the other; if filters have not arrived when the
        // first getData runs, filterList is empty and every filter argument is null.
        getFilter()
        page = 1
        getData()
    }

    private fun getFilter() {
        HttpManager.getList().defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
            override fun isShowToast(): Boolean = true

            override fun onSuccess(msg: String?, data: Any?) {
                val bean = data as FilterBean?
                filterList.clear()
                // These labels also act as keys: getData picks each group by exact name, so a
                // label changed here must be changed there too.
                filterList.add(Filter("类型：", bean?.fitnessType ?: arrayListOf()))
                filterList.add(Filter("部位：", bean?.fitnessPosition ?: arrayListOf()))
                filterList.add(Filter("难度：", bean?.difficulty ?: arrayListOf()))
                filterList.add(Filter("时长：", bean?.time ?: arrayListOf()))
                filterAdapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                when (code) {
                    // login no longer valid: clear the session and go back to login
                    700, 600 -> {
                        SPUtils.instance().remove("token")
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

    @SuppressLint("CheckResult")
    private fun getData() {
        val typeFilters = filterList.filter { filter ->
            filter.name == "类型："
        }
        val partFilters = filterList.filter { filter ->
            filter.name == "部位："
        }
        val durationFilters = filterList.filter { filter ->
            filter.name == "时长："
        }
        val difficultyFilters = filterList.filter { filter ->
            filter.name == "难度："
        }
        // Example: difficulty items with ids 2 and 5 checked give "2,5"; with none checked the
        // result is an empty string, which becomes null at the call below.
        val difficulty = difficultyFilters.firstOrNull {
            it.name == "难度："
        }?.list?.filter {
            it.checked
        }?.joinToString(",") {
            it.id.toString()
        }

        // Unlike the other three groups, body parts are sent by item name, not by id.
        val part = partFilters.firstOrNull {
            it.name == "部位："
        }?.list?.filter {
            it.checked
        }?.joinToString(",") {
            it.name
        }

        val duration = durationFilters.firstOrNull {
            it.name == "时长："
        }?.list?.filter {
            it.checked
        }?.joinToString(",") {
            it.id.toString()
        }

        val type = typeFilters.firstOrNull {
            it.name == "类型："
        }?.list?.filter {
            it.checked
        }?.joinToString(",") {
            it.id.toString()
        }
        // Empty joins are turned into null, so an unused filter group is passed as null rather
        // than as an empty string.
        HttpManager.myCourse(
            page,
            difficulty?.takeIf { it.isNotEmpty() },
            part?.takeIf { it.isNotEmpty() },
            duration?.takeIf { it.isNotEmpty() },
            type?.takeIf { it.isNotEmpty() },
            search
        ).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
            override fun isShowToast(): Boolean = true

            override fun onSuccess(msg: String?, data: Any?) {
                val list = data as List<Course>?
                if (page == 1) {
                    course.clear()
                }
                // A null result is treated as an empty page.
                course.addAll(list ?: emptyList())
                courseAdapter.notifyDataSetChanged()
                // Example: page 1 returning nothing leaves course empty and ends the refresh with
                // no more data; page 3 returning an empty list while earlier items exist ends
                // load-more with no more data; otherwise the running indicator simply finishes.
                if (course.isEmpty())
                    refreshLayout?.finishRefreshWithNoMoreData()
                else {
                    if (list.isNullOrEmpty())
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    else {
                        if (page == 1)
                            refreshLayout?.finishRefresh()
                        else
                            refreshLayout?.finishLoadMore()
                    }
                }
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                when (code) {
                    // login no longer valid: clear the session and go back to login
                    700, 600 -> {
                        // The running refresh or load-more indicator is stopped before the screen
                        // leaves for login.
                        if (page == 1)
                            refreshLayout?.finishRefresh(false)
                        else
                            refreshLayout?.finishLoadMore(false)
                        SPUtils.instance().remove("token")
                            .remove("userId")
                            .apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    }
                    else -> {
                        super.onError(code, msg)
                        // The failed page is asked for again by the next load-more.
                        if (page == 1)
                            refreshLayout?.finishRefresh(false)
                        else {
                            refreshLayout?.finishLoadMore(false)
                            page--
                        }
                    }
                }
                dismissDialog()
            }

        })
    }

    @Subscribe
    fun refresh(e: EmptyEvent) {
        // Only REFRESH_MY_COURSE reloads this list from page 1.
        if (e.code == Const.EventCode.REFRESH_MY_COURSE) {
            refreshLayout.resetNoMoreData()
            page = 1
            getData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView; without it the event bus would keep a
        // reference to this finished activity.
        EventBus.getDefault().unregister(this)
    }
}
