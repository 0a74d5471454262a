/*
 * Shows one period's horoscope for the sign held by the hosting StarActivity. It must be attached
 * to that activity, because every read and write of the sign casts to it. On first visibility it
 * registers with EventBus, sets up or hides the list, wires the change-sign button and loads data.
 * Picking a new sign writes it back to the activity, sends it to the server and broadcasts
 * CHANGE_STAR, so each registered page reloads through refresh.
 */
package com.garbenor.jkfit.ui.home

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.ChooseStarDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.LuckInfo
import com.garbenor.jkfit.network.entity.LuckItem
import com.garbenor.jkfit.ui.home.adapter.LuckAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.extention.getStarIcon
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.fragment_star.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity

class StarFragment : BaseFragment() {

    companion object {
        const val TYPE_TODAY = "today"
        const val TYPE_TOMORROW = "tomorrow"
        const val TYPE_WEEK = "week"
        const val TYPE_MONTH = "month"
        const val TYPE_YEAR = "year"

        /**
         * The period type travels in the arguments bundle under "type", so it survives fragment
         * re-creation; type reads it lazily and falls back to an empty string.
         */
        fun newInstance(type: String): StarFragment {
            val fragment = StarFragment()
            fragment.arguments = bundleOf("type" to type)
            return fragment
        }
    }

    private val type by lazy { arguments?.getString("type") ?: "" }

    /**
     * Eight labels in display order; each is also the key passed to LuckInfo.getValue, so getData
     * fills exactly these entries.
     */
    private val luckName = arrayListOf("综合指数", "爱情指数", "幸运数字", "健康指数", "财运指数", "工作指数", "速配星座", "幸运色")

    private val lucks = ArrayList<LuckItem>()
    private val adapter = LuckAdapter(lucks)

    override fun onFirstVisibleToUser() {
        EventBus.getDefault().register(this)
        // Only the today and tomorrow pages show the grid of indices, four per row; the longer
        // periods hide it, retitle the header and show only the summary.
        if (type == TYPE_TODAY || type == TYPE_TOMORROW) {
            rv_luck.layoutManager = GridLayoutManager(requireContext(), 4)
            rv_luck.adapter = adapter
        } else {
            rv_luck.gone()
            tv_1.text = "运势详情"
        }
        tv_change.clickDelay {
            ChooseStarDialog.show(childFragmentManager, (requireActivity() as StarActivity).star, object : StringCallback {
                override fun onResult(rst: String) {
                    (requireActivity() as StarActivity).star = rst
                    // Posted before the server call, so every page, this one included, reloads
                    // with the new sign even if the update request fails.
                    EventBus.getDefault().post(EmptyEvent(Const.EventCode.CHANGE_STAR))
                    HttpManager.changeConstellation(rst).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this@StarFragment) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            dismissDialog()
                            // On success, other screens are told that the user's profile changed.
                            EventBus.getDefault().post(EmptyEvent(Const.EventCode.USER_INFO_CHANGED))
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            // Expired token: clear the saved login and go back to the login screen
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

            })


        }
        getData()
    }

    private fun getData() {
        // Reads the current sign from the activity on each call, so a reload after CHANGE_STAR
        // uses the newly chosen one.
        val star = (requireActivity() as StarActivity).star
        tv_change.text = star
        tv_change.setCompoundDrawablesRelativeWithIntrinsicBounds(star.getStarIcon(), 0, R.mipmap.ic_switch, 0)
        HttpManager.constellation(star, type).defaultScheduler().subscribe(object : ResultDataSubscriber<LuckInfo>(this) {
            override fun onSuccess(msg: String?, data: LuckInfo?) {
                dismissDialog()
                val info = data
                tv_time.text = "日期：${info?.datetime}"
                tv_tip.text = info?.summary
                if (type == TYPE_TOMORROW || type == TYPE_TODAY) {
                    lucks.clear()
                    lucks.addAll(ArrayList<LuckItem>().apply {
                        // Rebuilds the eight items from the labels; a missing value becomes an
                        // empty string, and with null data every item is blank.
                        for (i in 0 until 8) {
                            add(LuckItem(luckName[i], info?.getValue(luckName[i]) ?: ""))
                        }
                    })
                    adapter.notifyDataSetChanged()
                }
            }

            override fun isShowToast(): Boolean = true

            override fun onError(code: Int, msg: String) {
                // Expired token: clear the saved login and go back to the login screen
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


    override fun contentViewId(): Int = R.layout.fragment_star


    @Subscribe
    fun refresh(e: EmptyEvent) {
        // Other event codes, such as USER_INFO_CHANGED, are ignored here.
        if (e.code == Const.EventCode.CHANGE_STAR) {
            getData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
