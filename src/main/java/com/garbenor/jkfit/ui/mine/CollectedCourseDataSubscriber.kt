/*
 * Handles the reply to a collected-course page request for CollectedCourseActivity. On success it
 * replaces the host's list for page 1 or appends to it for later pages, then redraws the adapter
 * and closes the spinner that the page number implies. On error it either logs the user out or
 * stops that spinner as failed.
 */
package com.garbenor.jkfit.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Course
import com.garbenor.jkfit.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class CollectedCourseDataSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    activity1: CollectedCourseActivity,
    private val host: CollectedCourseActivity
) :
    ResultDataSubscriber<List<Course>>(helper) {

    override fun onSuccess(msg: String?, data: List<Course>?) {
        // Page 1 replaces the list, as after a new search or tab pick; later pages append to it.
        if (host.page == 1) {
            host.course.clear()
        }
        host.course.addAll(data ?: arrayListOf())
        host.courseAdapter.notifyDataSetChanged()
        // An empty list after this reply means nothing was found at all, so refresh ends and
        // load-more is turned off.
        if (host.course.isEmpty()) {
            host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefreshWithNoMoreData()
        } else {
            // For example, if page 2 returns no items while page 1 had 10, load-more stops with no
            // more data and page stays 2.
            if (data.isNullOrEmpty()) {
                host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                if (host.page == 1) {
                    host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // These two codes take the logout path and skip super.onError.
        if (code == 700 || code == 600) {
            if (host.page == 1) {
                host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            } else {
                host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            }
            // Clear the login state and return to the login screen
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as JkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            // Other errors get the base handling, which may show a toast, and the spinner stops as
            // failed. A failed later page is asked for again by the next load-more.
            super.onError(code, msg)
            if (host.page == 1) {
                host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            } else {
                host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                host.page--
            }
        }
        // The dialog is closed on both branches.
        activity.dismissDialog()
    }
}
