/*
 * Hosts four tab fragments under one container and switches them with showTab from the tab views,
 * from a new launch intent and from EmptyEvent codes posted on EventBus. It loads the user at
 * creation and again on USER_INFO_CHANGED, stores the result in homeData and the user id in
 * SPUtils, then posts REFRESH_USER_INFO so the fragments can read it. Error codes 600 and 700 from
 * that request end the session and open login. A "code" extra on the launch or new intent opens
 * ShareActivity.
 */
package com.garbenor.jkfit

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.UserInfo
import com.garbenor.jkfit.ui.course.CourseFragment
import com.garbenor.jkfit.ui.discovery.DiscoveryFragment
import com.garbenor.jkfit.ui.home.HomeFragment
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.mine.MineFragment
import com.garbenor.jkfit.ui.mine.ShareActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

/**
 * 主页：首页、运动、发现、我的四个标签
 */
class MainActivity : BaseActivity() {
    /**
     * The logged-in user, read by HomeFragment and MineFragment when EmptyEvent(REFRESH_USER_INFO) arrives.
     */
    var homeData: UserInfo? = null

    /**
     * Lazy, so the synthetic views are looked up only on first use in onCreate, after
     * setContentView.
     */
    private val tabs: List<TextView> by lazy { listOf(tv_home, tv_course, tv_discovery, tv_mine) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { showTab(index) } }
        showTab(0)
        getUserInfo()
        // Only on a fresh start, so an activity rebuilt from saved state does not open the invite
        // screen again for the same intent.
        if (savedInstanceState == null) {
            openShare(intent)
        }
    }

    /**
     * Opening the app again (singleTask) comes back to the home tab, with a new link code if any.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent() in step with the latest launch.
        setIntent(intent)
        showTab(0)
        openShare(intent)
    }

    /**
     * A launch link's invite code goes to the invite screen, which binds it.
     */
    private fun openShare(intent: Intent?) {
        val code = intent?.getStringExtra("code")
        if (!code.isNullOrEmpty()) {
            startActivity<ShareActivity>("code" to code)
        }
    }

    /**
     * Each tab's fragment is added the first time it is shown, then only hidden and shown again.
     */
    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        for (i in tabs.indices) {
            // Fragments are found by tag rather than kept in fields. This lets fragments the
            // fragment manager restores after recreation be reused, not added twice. For example,
            // the first showTab(2) adds a new DiscoveryFragment as "tab2" and hides an existing
            // "tab0".
            val fragment = supportFragmentManager.findFragmentByTag("tab$i")
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.fl_content, newTab(i), "tab$i")
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
            tabs[i].isSelected = i == index
            tabs[i].setTextColor(ContextCompat.getColor(this, if (i == index) R.color.colorPrimary else R.color.textColor99))
        }
        // Unlike commit(), this does not throw when state has already been saved, which showTab
        // can meet when called from onNewIntent or an event.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Index 3, and any index outside 0 to 2, gives MineFragment.
     */
    private fun newTab(index: Int): Fragment = when (index) {
        0 -> HomeFragment()
        1 -> CourseFragment()
        2 -> DiscoveryFragment()
        else -> MineFragment()
    }

    private fun getUserInfo() {
        HttpManager.getUserInfo().defaultScheduler()
                .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                    override fun onSuccess(msg: String?, data: UserInfo?) {
                        // Set even when data is null, which then clears the previous user.
                        homeData = data
                        data?.let {
                            SPUtils.instance().put("userId", it.id).apply()
                            // A WeChat login has no typed phone: the account's phone is kept here.
                            if (!it.phone.isNullOrEmpty()) SPUtils.instance().put("userPhone", it.phone).apply()
                        }
                        // Home and mine show the new data on 14.
                        EventBus.getDefault().post(EmptyEvent(Const.EventCode.REFRESH_USER_INFO))
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // 600/700: clear the saved login and return to the login screen
                        if (code == 700 || code == 600) {
                            // After this, exit() finishes every tracked activity, including this
                            // one, and login is started from it while it finishes.
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    /**
     * Codes not listed here are ignored by this activity.
     */
    @Subscribe
    fun onEvent(e: EmptyEvent) {
        when (e.code) {
            Const.EventCode.USER_INFO_CHANGED -> getUserInfo()
            Const.EventCode.SWITCH_HOME -> showTab(0)
            Const.EventCode.SWITCH_DISCOVERY -> showTab(2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
