/*
 * Shows the user's collected courses as a paged list, narrowed by a search word and a body-part
 * tab. The activity holds page, part, search and the list. CollectedCourseDataSubscriber fills the
 * list and stops the spinners, and CollectedCourseFilterSubscriber builds the tabs. Each new query
 * sets page back to 1 before getData is called.
 */
package com.garbenor.jkfit.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Course
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.CourseDetailActivity
import com.garbenor.jkfit.ui.home.adapter.CourseAdapter
import com.garbenor.jkfit.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_collected_course.*
import org.jetbrains.anko.startActivity

/**
 * 收藏的课程列表
 */
class CollectedCourseActivity : TransparentStatusBarActivity() {

    /**
     * Null means the first tab is chosen, so no part filter is sent.
     */
    var part: String? = null
    var search: String? = null
    /**
     * Pages count from 1. Load-more raises this before its request, and the data subscriber lowers
     * it again if that page fails.
     */
    var page = 1
    val course = arrayListOf<Course>()
    val courseAdapter = CourseAdapter(course)

    override fun initClick() {
        tv_search.clickDelay {
            val key = et_search.text.toString()
            search = key.ifEmpty {
                null
            }
            hideInputMethod()
            // Clears the no-more-data flag left by the last query, so load-more works again.
            refreshLayout.resetNoMoreData()
            page = 1
            getData()
        }
        courseAdapter.setOnItemClickListener { _, pos ->
            startActivity<CourseDetailActivity>("id" to course[pos].id)
        }
    }

    override fun initView() {
        getFilter()
        rv_course.layoutManager = LinearLayoutManager(this)
        rv_course.adapter = courseAdapter
        refreshLayout.setOnRefreshListener {
            val key = et_search.text.toString()
            search = key.ifEmpty {
                null
            }
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        // The first page is requested with part null, without waiting for the tabs from getFilter.
        page = 1
        getData()
    }


    private fun getFilter() {
        HttpManager.getList()
            .defaultScheduler()
            .subscribe(CollectedCourseFilterSubscriber(this, true, this, this))
    }

    fun getData() {
        HttpManager.collectedCourse(page, part, search)
            .defaultScheduler()
            .subscribe(CollectedCourseDataSubscriber(this, true, this, this, this))
    }

    override fun setContentView(): Int {
        return R.layout.activity_collected_course
    }
}
