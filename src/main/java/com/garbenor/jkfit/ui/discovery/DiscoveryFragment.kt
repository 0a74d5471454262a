/*
 * Shows a paged feed of Dynamic posts with pull-to-refresh, load-more, a keyword search and an
 * unread-message badge. Setup waits for onFirstVisibleToUser, which registers with EventBus, wires
 * the list and buttons and asks for the first page and the message count; listReady records that
 * this has run. getData reads the shared page and search fields: a search tap, a pull-to-refresh
 * or a REFRESH_DISCOVERY event sets page back to 1, load-more adds one, and a failed later page
 * takes it back. A TOKEN_INVALID reply from either request removes token and userId, calls exit on
 * the application and opens LoginActivity.
 */
package com.garbenor.jkfit.ui.discovery

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Dynamic
import com.garbenor.jkfit.ui.discovery.adapter.DynamicAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import kotlinx.android.synthetic.main.fragment_discovery.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity

/**
 * 发现：社区动态列表，可搜索，带消息入口和发布入口
 */
class DiscoveryFragment : BaseFragment() {

    override fun contentViewId() = R.layout.fragment_discovery

    /**
     * One-based page of the next request; while it is 1 the reply replaces the list instead of
     * extending it.
     */
    private var page = 1
    /**
     * Null sends no keyword. It is only read from the box on a reload or a pull-to-refresh, so
     * load-more keeps the keyword of the last reload even if the box was edited since.
     */
    private var search: String? = null
    /**
     * Set once the views and the EventBus registration exist; onResume and onDestroy check it
     * before using them.
     */
    private var listReady = false
    /**
     * The adapter holds this same list, so it is changed in place and then notified.
     */
    private val dyns = ArrayList<Dynamic>()
    private val adapter = DynamicAdapter(dyns)

    override fun onFirstVisibleToUser() {
        EventBus.getDefault().register(this)
        listReady = true
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        // The position indexes dyns directly, which works because the adapter shows that same
        // list.
        adapter.setOnItemClickListener { _, position ->
            startActivity<DynamicActivity>("id" to dyns[position].id)
        }
        // The keyboard is hidden before reload starts a fresh first page.
        tv_search.clickDelay {
            (requireActivity() as BaseActivity).hideInputMethod()
            reload()
        }
        tv_msg.setOnClickListener { startActivity<MsgActivity>() }
        tv_publish.setOnClickListener { startActivity<PublishActivity>("isVideo" to false) }
        // The search box is read again on every pull-to-refresh.
        refreshLayout.setOnRefreshListener {
            search = et_search.text.toString().ifEmpty { null }
            page = 1
            getData()
            // A pull-to-refresh also updates the badge; reload and load-more do not.
            getMsgCount()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request, and onError takes it back if that page
            // fails.
            page++
            getData()
        }
        getData()
        getMsgCount()
    }

    /**
     * Back from the message center, the count may have changed.
     */
    override fun onResume() {
        super.onResume()
        // Before the first showing there are no listeners and no first request, so the count waits
        // for onFirstVisibleToUser.
        if (listReady) getMsgCount()
    }

    /**
     * Unlike a pull-to-refresh, this does not ask for the message count again.
     */
    private fun reload() {
        search = et_search.text.toString().ifEmpty { null }
        // Clears an earlier no-more-data state so load-more works again after the reload.
        refreshLayout.resetNoMoreData()
        page = 1
        getData()
    }

    private fun getData() {
        HttpManager.findList(page, search).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<Dynamic>>(this) {
                    override fun isShowToast(): Boolean = true

                    override fun onSuccess(msg: String?, data: List<Dynamic>?) {
                        // Page 1 replaces the list and later pages append to it.
                        if (page == 1)
                            dyns.clear()
                        dyns.addAll(data ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // Three endings: an empty list after the merge ends the refresh with no
                        // more data; a page that came back empty while items are shown ends
                        // load-more with no more data, e.g. page 3 returning nothing after 20
                        // items; otherwise the running refresh or load-more simply finishes.
                        if (dyns.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        } else if (data == null || data.isEmpty()) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            if (page == 1) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Passing false ends the spinner as a failure, not as a finished load.
                        if (page == 1) refreshLayout.finishRefresh(false) else refreshLayout.finishLoadMore(false)
                        // A failed page is asked for again by the next load-more.
                        if (page > 1) page--
                        if (msg == "TOKEN_INVALID") {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (activity!!.application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    private fun getMsgCount() {
        HttpManager.messageCount().defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Int>(this) {
                    // A failed count is silent; the badge keeps its last state.
                    override fun isShowToast(): Boolean = false

                    override fun onSuccess(msg: String?, data: Int?) {
                        val count = data ?: 0
                        if (count > 0) {
                            // Counts above 99 are capped, e.g. 150 shows "99+" and 7 shows "7";
                            // zero or a null count hides the badge.
                            tv_msg_count.text = if (count > 99) "99+" else count.toString()
                            tv_msg_count.visible()
                        } else {
                            tv_msg_count.gone()
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Only an invalid token is acted on here; other count errors are ignored.
                        if (msg == "TOKEN_INVALID") {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (activity!!.application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        dismissDialog()
                    }
                })
    }

    @Subscribe
    fun refresh(e: EmptyEvent) {
        // Events with other codes are ignored; this one reloads from page 1 with whatever is in
        // the search box.
        if (e.code == Const.EventCode.REFRESH_DISCOVERY) {
            reload()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registered only once shown.
        if (listReady) EventBus.getDefault().unregister(this)
    }
}
