/*
 * Shows the user's withdrawal records as a paged list with pull-to-refresh and load-more,
 * optionally narrowed to one month. Refresh, load-more, the month dialog and the reset button all
 * change the shared page, year and month fields and then call getData. getData sends those three
 * values to HttpManager.withdrawalRecord. Its onSuccess either replaces or extends list, which the
 * adapter reads directly. onError ends the refresh or load-more indicator and steps page back. For
 * codes 600 and 700 it also clears the stored session and opens the login screen.
 */
package com.garbenor.jkfit.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.ChooseMonthDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Detail
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.mine.adapter.WithdrawAdapter
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_withdraw_record.*
import org.jetbrains.anko.startActivity

/**
 * 提现记录，可按月筛选
 */
class WithdrawRecordActivity : TransparentStatusBarActivity() {
    /**
     * Null year and month mean no month filter, as in the wallet.
     */
    private var year: Int? = null
    private var month: Int? = null
    /**
     * Page number of the latest request. Page 1 tells onSuccess to replace the list, and any
     * higher page tells it to append.
     */
    private var page = 1
    private val list = ArrayList<Detail>()
    /**
     * The adapter is built on this same list instance, so the list is only ever changed in place
     * with clear and addAll, never reassigned.
     */
    private val adapter = WithdrawAdapter(list)

    override fun setContentView(): Int = R.layout.activity_withdraw_record

    override fun initView() {
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        refreshLayout.setOnRefreshListener {
            // Going back to page 1 makes the next onSuccess clear the old rows instead of
            // appending to them.
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request is sent; onError lowers it again when that
            // page fails.
            page++
            getData()
        }
        // First load: page 1 with year and month still null, so no month filter is sent.
        getData()
    }

    override fun initClick() {
        tv_month.clickDelay {
            val dialog = ChooseMonthDialog()
            dialog.setCallback(object : StringCallback {
                override fun onResult(rst: String) {
                    // "yyyy年MM月", read the same way as the wallet does.
                    tv_month.text = rst
                    // The first four characters are the year. Index 4 is 年, and the month runs
                    // from index 5 up to, but not including, the final 月, so both one-digit and
                    // two-digit months parse.
                    year = rst.substring(0, 4).toInt()
                    month = rst.substring(5, rst.length - 1).toInt()
                    // reload must come after year and month are set, because getData reads these
                    // fields when it builds the request.
                    reload()
                }
            })
            dialog.show(supportFragmentManager, "month")
        }
        tv_reset.clickDelay {
            // Resetting the label, year and month together returns the screen to the same
            // unfiltered state it had on first open.
            tv_month.text = "请选择"
            year = null
            month = null
            reload()
        }
    }

    private fun reload() {
        // After a filter change, a no-more-data state left over from the previous filter would
        // otherwise keep load-more switched off.
        refreshLayout.resetNoMoreData()
        page = 1
        getData()
    }

    private fun getData() {
        // year and month go out as null when no month is chosen.
        HttpManager.withdrawalRecord(page, year, month).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<Detail>>(this) {
                    override fun isShowToast(): Boolean = true

                    override fun onSuccess(msg: String?, data: List<Detail>?) {
                        // Page 1 replaces the list and later pages append to it.
                        if (page == 1)
                            list.clear()
                        // A null data value is treated as an empty page.
                        list.addAll(data ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // An empty list after the add means the filter has no records at all. An
                        // empty later page means the end has been reached. Any other result just
                        // stops whichever indicator (refresh or load-more) matches the page.
                        if (list.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        } else if (data == null || data.isEmpty()) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            if (page == 1) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // false marks the refresh or load-more as failed. On a later page, page is
                        // then lowered so that the next pull asks for the same page again.
                        if (page == 1) refreshLayout.finishRefresh(false) else refreshLayout.finishLoadMore(false)
                        // A failed page is asked for again by the next load-more.
                        if (page > 1) page--
                        // 600/700: clear the saved login and return to the login screen
                        if (code == 700 || code == 600) {
                            // The token and userId are removed and the app's screens are closed
                            // through JkApplication.exit before the login screen starts.
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            // Every other error code is passed to the base subscriber.
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }
}
