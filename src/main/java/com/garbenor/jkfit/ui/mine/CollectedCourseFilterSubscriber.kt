/*
 * Turns the filter reply into the tab bar of CollectedCourseActivity and links tab picks to a new
 * query. A leading 全部 item goes before the server's fitnessPosition list, and each item becomes a
 * tab with a title. Picking a tab sets the host's part, resets paging and calls getData. Errors
 * either log the user out or go to the base handling.
 */
package com.garbenor.jkfit.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.FilterBean
import com.garbenor.jkfit.network.entity.FilterItem
import com.garbenor.jkfit.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class CollectedCourseFilterSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val host: CollectedCourseActivity
) :
    ResultDataSubscriber<FilterBean>(helper) {

    override fun onSuccess(msg: String?, data: FilterBean?) {
        // With a null reply, the list ends up holding only the leading 全部 tab.
        val fitnessPosition = data?.fitnessPosition ?: arrayListOf()
        // Index 0 stays this item, so tab positions line up with the fitnessPosition indices read
        // in onTabSelect.
        fitnessPosition.add(0, FilterItem(0, "全部"))
        val list = arrayListOf<CustomTabEntity>()
        val tabs = fitnessPosition.map { item ->
            object : CustomTabEntity {
                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabTitle(): String {
                    return item.name
                }

                override fun getTabUnselectedIcon(): Int {
                    return 0
                }
            }
        }
        list.addAll(tabs)
        host.findViewById<CommonTabLayout>(R.id.tab_bar).setTabData(list)
        host.findViewById<CommonTabLayout>(R.id.tab_bar).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                // For example, with [全部, A, B], picking tab 2 sets part to B, and tab 0 clears it
                // to null.
                host.part = if (position == 0) null else fitnessPosition[position].name
                // Paging restarts at 1 and the no-more-data flag is cleared, so the new part can
                // load further pages.
                host.findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                host.page = 1
                host.getData()
            }

        })

        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        if (code == 700 || code == 600) {
            // Clear the login state and return to the login screen
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as JkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
