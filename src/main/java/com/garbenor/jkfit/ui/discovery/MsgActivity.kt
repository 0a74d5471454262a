/*
 * Shows a paged list of Msg items from HttpManager.messageList in a RecyclerView with
 * pull-to-refresh and load-more. initView wires the list and both listeners, then fetches page 1.
 * getData asks for the current page, and its subscriber either replaces or appends to the list the
 * adapter holds, then ends the refresh or load-more state. Tapping an item may open
 * DynamicActivity with that item's findId.
 */
package com.garbenor.jkfit.ui.discovery

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Msg
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.discovery.adapter.MsgAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.startActivity

class MsgActivity: TransparentStatusBarActivity() {

    override fun initClick() {
        // A tap does something only when the item's type is 2 or 3 or it has a non-empty findId;
        // any other item is ignored.
        adapter.setOnItemClickListener { _, position ->
            if(list[position].type == 2 || list[position].type == 3 || !list[position].findId.isNullOrEmpty()){
                // The dynamic opens with findId only when isTurn is 1. Otherwise a toast is
                // shown instead.
                if(list[position].isTurn == 1){
                    startActivity<DynamicActivity>("id" to list[position].findId)
                } else {
                    myToast("该动态已不存在")
                }
            }

        }
    }

    override fun setContentView(): Int {
        return R.layout.layout_common_list
    }

    override fun initView() {
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        refreshLayout.setOnRefreshListener {
            // Resetting page to 1 makes onSuccess clear the list before adding, so a refresh
            // replaces rather than appends.
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // page is raised before the request. onError lowers it again so the same page is
            // requested next time; a failed page 1 stays page 1.
            page++
            getData()
        }
        getData()
    }

    /**
     * Shared by both listeners and by the subscriber's callbacks, which read it to choose clear or
     * append and which refresh state to finish.
     */
    private var page = 1
    /**
     * This is the same instance the adapter is built with, so it must be changed in place and
     * followed by notifyDataSetChanged.
     */
    private val list = ArrayList<Msg>()
    private val adapter = MsgAdapter(list)
    private fun getData(){
        HttpManager.messageList(page)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<Msg>>(this){
                override fun onSuccess(msg: String?, t: List<Msg>?) {
                    if(page == 1){
                        list.clear()
                    }
                    // A null result counts as an empty page.
                    list.addAll(t ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    // The checks run in order. If page 1 returns nothing, the list is empty and
                    // no-more-data ends the refresh. If page 3 returns nothing but earlier items
                    // remain, load-more ends with no more data.
                    if (list.isEmpty()){
                        refreshLayout.finishRefreshWithNoMoreData()
                    } else if(t == null || t.isEmpty()) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        if (page == 1) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                    }
                    dismissDialog()
                }

                override fun onError(errorCode: Int, msg: String) {
                    // For codes 700 and 600, the stored token and userId are removed, exit is
                    // called on the application and LoginActivity opens. Other codes go to
                    // super.onError.
                    if(errorCode == 700 || errorCode == 600){
                        if (page == 1) refreshLayout.finishRefresh(false) else { refreshLayout.finishLoadMore(false); page-- }
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(errorCode, msg)
                        if (page == 1) refreshLayout.finishRefresh(false) else { refreshLayout.finishLoadMore(false); page-- }
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }
            })
    }
}
