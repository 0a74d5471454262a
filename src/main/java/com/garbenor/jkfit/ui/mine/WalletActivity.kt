/*
 * Shows the user's wallet: a balance and a paged list of detail rows loaded from
 * HttpManager.wallet, optionally filtered by a year and month picked in ChooseMonthDialog. Every
 * reload goes through getData, which reads the shared page, year and month fields and fills the
 * list the adapter displays. Pull-to-refresh, the month filter, the reset button, a REFRESH_WALLET
 * event and a successful withdrawal set page to 1 first, while load-more increments it. Withdrawal
 * checks the bank card via getBankInfo, then opens WithdrawDialog with the balance from the last
 * load. The EventBus registration made in initView is undone in onDestroy.
 */
package com.garbenor.jkfit.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.ChooseMonthDialog
import com.garbenor.jkfit.dialog.TipDialog
import com.garbenor.jkfit.dialog.WithdrawDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.BankInfo
import com.garbenor.jkfit.network.entity.Detail
import com.garbenor.jkfit.network.entity.WalletBean
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.mine.adapter.WalletAdapter
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_wallet.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

//个人钱包
class WalletActivity : BaseActivity() {
    /**
     * Year and month filter passed to HttpManager.wallet; both are null when no month is chosen or
     * after the reset button.
     */
    private var year: Int? = null
    private var month: Int? = null
    /**
     * Page requested by getData; starts at 1, grows by one per load-more and drops back by one
     * when a load-more fails.
     */
    private var page = 1
    private val list = ArrayList<Detail>()
    /**
     * The adapter holds this same list instance, so getData only mutates list and calls
     * notifyDataSetChanged.
     */
    private val adapter = WalletAdapter(list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        initView()
        initClick()
    }

    private fun initClick() {
        tv_withdraw_record.setOnClickListener {
            startActivity<WithdrawRecordActivity>()
        }
        tv_month.clickDelay {
            val dialog = ChooseMonthDialog()
            dialog.setCallback(object : StringCallback {
                override fun onResult(rst: String) {
                    tv_month.text = rst
                    // The chosen string is split by position: characters 0 to 3 give the year,
                    // character 4 is skipped, and the month runs from index 5 up to but not
                    // including the last character, so a nine-character string yields indices 5 to
                    // 7 as the month.
                    year = rst.substring(0,4).toInt()
                    month = rst.substring(5, rst.length - 1).toInt()
                    // Clearing the no-more-data state lets load-more work again for the new filter
                    // after the previous one reached its end.
                    refreshLayout.resetNoMoreData()
                    page = 1
                    getData()
                }
            })

            dialog.show(supportFragmentManager, "month")
        }
        tv_reset.clickDelay {
            tv_month.text = "请选择"
            year = null
            month = null
            refreshLayout.resetNoMoreData()
            page = 1
            getData()
        }
        tv_action.setOnClickListener {
            startActivity<RechargeActivity>()
        }
        tv_withdraw.clickDelay {
            showDialog()
            // The bank card is checked before the amount dialog opens; the loading dialog shown
            // here is closed in both callbacks.
            HttpManager.getBankInfo().defaultScheduler().subscribe(object :
                ResultDataSubscriber<BankInfo>(this) {
                override fun isShowToast() = false
                override fun onSuccess(msg: String?, data: BankInfo?) {
                    dismissDialog()
                    // A null data or an empty or null bankCard leads to the bind prompt, whose OK
                    // opens BindCardActivity; otherwise withdraw asks for the amount.
                    if (data?.bankCard.isNullOrEmpty()) {

                        TipDialog.show(supportFragmentManager, "提现失败，请先绑定银行卡。", object : TipDialog.OnClickCallback {
                            override fun onOk() {
                                startActivity<BindCardActivity>()
                            }

                            override fun onCancel() {
                            }
                        }, "去绑定")
                    } else {
                        withdraw()
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    // For these codes the stored token and userId are removed, the application's
                    // exit is called and LoginActivity is started, the same logout sequence used
                    // in withdraw and getData.
                    if (code == 700 || code == 600) { //token过期
                        dismissDialog()
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        // Without the card check the withdrawal is not offered: the user is told.
                        super.onError(code, msg)
                        dismissDialog()
                        myToast(msg)
                    }
                    dismissDialog()
                }
            })
        }
    }

    private fun withdraw() {
        // The dialog receives the balance from the most recent getData, which is 0.0 before the
        // first load succeeds.
        WithdrawDialog.show(supportFragmentManager, balance, object : StringCallback {
            override fun onResult(rst: String) {
                HttpManager.withdrawal(rst.toDouble()).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this@WalletActivity) {
                        override fun isShowToast() = false
                        override fun onSuccess(msg: String?, data: Any?) {
                            // After a successful request the record screen opens and the first
                            // page is reloaded so the shown balance is refreshed.
                            startActivity<WithdrawRecordActivity>()
                            myToast("提交成功")
                            page = 1
                            getData()
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            // On these codes a toast is shown and the same logout sequence runs as
                            // in the bank-card check.
                            if (code == 700 || code == 600) { //token过期
                                if ("登录已失效".contains("绑定")) {
                                    TipDialog.show(
                                        supportFragmentManager,
                                        "提现失败，请先绑定银行卡。",
                                        object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                startActivity<BindCardActivity>()
                                            }

                                            override fun onCancel() {
                                            }
                                        },
                                        "去绑定"
                                    )
                                } else {
                                    myToast("登录已失效")
                                }
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                                msg.let {
                                    // A server message containing 绑定 gets the bind-card prompt
                                    // instead of a plain toast of the message.
                                    if (it.contains("绑定")) {
                                        TipDialog.show(
                                            supportFragmentManager,
                                            "提现失败，请先绑定银行卡。",
                                            object : TipDialog.OnClickCallback {
                                                override fun onOk() {
                                                    startActivity<BindCardActivity>()
                                                }

                                                override fun onCancel() {
                                                }
                                            },
                                            "去绑定"
                                        )
                                    } else {
                                        myToast(it)
                                    }
                                }
                            }
                            dismissDialog()
                        }
                    })
            }
        })
    }

    private var balance = 0.0
    private fun initView() {
        // Registration is needed for onRefresh to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        titleBar.titleView.text = "个人钱包"
        titleBar.leftClick { finish() }
        titleBar.titleView.textColorResource = R.color.white
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        UltimateBar.with(this).statusDark(false).create().immersionBar()
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        // Load-more asks for the next page; refresh starts over at page 1 and getData then
        // replaces the list.
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        page = 1
        getData()
    }

    /**
     * Receives EmptyEvent posts on EventBus while the activity is registered, between initView and
     * onDestroy.
     */
    @Subscribe
    fun onRefresh(e: EmptyEvent) {
        // Only REFRESH_WALLET reloads the wallet. Other EmptyEvent codes are ignored.
        if (e.code == Const.EventCode.REFRESH_WALLET) {
            page = 1
            getData()
        }
    }

    private fun getData() {

        // The request uses the current page, year and month, so callers set those fields before
        // calling.
        HttpManager.wallet(page, year, month).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<WalletBean>(this) {
                override fun isShowToast() = true
                override fun onSuccess(msg: String?, data: WalletBean?) {
                    // A missing data or balance shows as zero.
                    balance = data?.balance ?: 0.0
                    // For a balance of 12.5 the text is ¥12.50, and the span from 0 to 1, the
                    // currency sign alone, gets size 20.
                    tv_balance.text = SpanBuilder(String.format("¥%.2f", balance)).size(0, 1, 20).build()
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        list.clear()
                    }
                    list.addAll(data?.details ?: ArrayList<Detail>())
                    adapter.notifyDataSetChanged()
                    // An empty list ends the refresh with no more data; a later page returning no
                    // details while the list has rows ends load-more with no more data; otherwise
                    // the refresh or load-more finishes normally depending on the page.
                    if (list.isEmpty()) {
                        refreshLayout.finishRefreshWithNoMoreData()
                    } else {
                        if (data?.details.isNullOrEmpty()) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            if (page == 1) {
                                refreshLayout.finishRefresh()
                            } else {
                                refreshLayout.finishLoadMore()
                            }
                        }
                    }

                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    // The refresh or load-more indicator is stopped as failed before logging out,
                    // so the layout is not left spinning.
                    if (code == 700 || code == 600) {
                        if (page == 1) {
                            refreshLayout.finishRefresh(false)
                        } else {
                            refreshLayout.finishLoadMore(false)
                        }
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        if (page == 1) {
                            refreshLayout.finishRefresh(false)
                        } else {
                            refreshLayout.finishLoadMore(false)
                            // The failed page is asked for again by the next load-more.
                            page--
                        }
                    }
                    dismissDialog()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
    }
}
