/*
 * Shows the paged list returned by HttpManager.myFind with pull-to-refresh and load-more, and
 * opens PublishActivity for a photo or video post. initView registers with EventBus, wires the
 * list and refresh layout, and loads page 1. getData fetches one page and merges it into the
 * shared dyns list shown by the adapter. The page field is shared by refresh, load-more, the event
 * handler and both response callbacks, so it is always set before getData runs.
 */
package com.garbenor.jkfit.ui.mine

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Dynamic
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.discovery.DynamicActivity
import com.garbenor.jkfit.ui.discovery.PublishActivity
import com.garbenor.jkfit.ui.discovery.adapter.DynamicAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import kotlinx.android.synthetic.main.activity_my_dynamic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class MyDynamicActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_my_dynamic
    }


    override fun initClick() {
        // Tapping an item opens DynamicActivity with that item's id, read from dyns by the same
        // position the adapter shows.
        adapter.setOnItemClickListener { view, position ->
            startActivity<DynamicActivity>("id" to dyns.get(position).id)
        }
        findViewById<TextView>(R.id.tv_photo).setOnClickListener { startActivity<PublishActivity>("isVideo" to false) }

        findViewById<TextView>(R.id.tv_video).setOnClickListener { startActivity<PublishActivity>("isVideo" to true) }
    }

    /**
     * getData changes this list in place and then notifies the adapter, rather than handing the
     * adapter a new list.
     */
    val dyns = ArrayList<Dynamic>()
    val adapter = DynamicAdapter(dyns)
    override fun initView() {
        EventBus.getDefault().register(this)

        rv_act.layoutManager = LinearLayoutManager(this)
        rv_act.adapter = adapter

        // Refresh restarts at page 1. Load-more moves page forward before fetching, and onError
        // moves it back if that page fails.
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        page = 1
        getData()

    }

    private fun getData() {
        HttpManager.myFind(page).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Dynamic>>(this) {
                    override fun isShowToast(): Boolean = true

                    // Which branch runs depends on the page field when the response arrives, not
                    // when the request was sent.
                    override fun onSuccess(msg: String?, data: ArrayList<Dynamic>?) {
                        // Page 1 replaces the list and later pages append to it. A null result is
                        // treated as an empty page.
                        if (page == 1)
                            dyns.clear()
                        dyns.addAll(data ?: arrayListOf<Dynamic>())
                        adapter.notifyDataSetChanged()
                        // If page 1 returns nothing, dyns is empty and the refresh ends with no
                        // more data. If page 3 returns nothing while dyns has items, load-more
                        // ends with no more data. Otherwise only the matching spinner stops.
                        if (dyns.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        } else if (data == null || data.isEmpty()) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            if (page == 1)
                                refreshLayout.finishRefresh()
                            else
                                refreshLayout.finishLoadMore()
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {

                        // Codes 700 and 600 skip the default handler. The spinner is closed as
                        // failed and the login flow below runs.
                        if (code == 700||code==600) {
                            if (page == 1) {
                                refreshLayout.finishRefresh(false)
                            } else {
                                refreshLayout.finishLoadMore(false)
                            }
                            // Clear the stored login and return to the login screen
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            // Other codes go to the default handler first. Then the refresh or
                            // load-more is closed as failed so the spinner stops, and a failed
                            // later page is asked for again by the next load-more.
                            super.onError(code, msg)

                            if (page == 1) {
                                refreshLayout.finishRefresh(false)
                            } else {
                                refreshLayout.finishLoadMore(false)
                                page--
                            }
                        }
                        dismissDialog()
                    }
                })
    }

    @Subscribe
    fun refresh(e: EmptyEvent) {
        // Only REFRESH_DISCOVERY triggers a reload. resetNoMoreData turns load-more back on if an
        // earlier empty page had switched it off, and then page 1 is fetched again.
        if (e.code == Const.EventCode.REFRESH_DISCOVERY) {
            refreshLayout.resetNoMoreData()
            page = 1
            getData()
        }
    }

    /**
     * One-based page number of the most recent request.
     */
    var page = 1

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
