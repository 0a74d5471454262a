/*
 * Shows the signed-in user's profile page. It reads the user record held by the hosting
 * MainActivity, fills the header views from it, and wires a menu grid and a column of text rows to
 * other screens. Setup runs once in onFirstVisibleToUser, which also registers the fragment on the
 * default EventBus so refreshInfo can redraw the header when a refresh event arrives; onDestroy
 * unregisters it. Rows that need server data call HttpManager and subscribe through
 * ResultDataSubscriber on defaultScheduler. On success they open H5Activity, PhoneDialog or a
 * toast. Every one of these requests handles a TOKEN_INVALID message the same way, by clearing
 * stored credentials and opening LoginActivity.
 */
package com.garbenor.jkfit.ui.mine

import androidx.recyclerview.widget.GridLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.MainActivity
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.PhoneDialog
import com.garbenor.jkfit.dialog.SingleWheelDialog
import com.garbenor.jkfit.dialog.TipDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.UserInfo
import com.garbenor.jkfit.ui.H5Activity
import com.garbenor.jkfit.ui.course.MyCourseActivity
import com.garbenor.jkfit.ui.course.ReceiveGiftActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.mine.adapter.MenuAdapter
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity

class MineFragment : BaseFragment() {

    override fun contentViewId() = R.layout.fragment_mine

    /**
     * Cached copy of MainActivity.homeData, set by showUserInfo. While it is null, LevelActivity
     * receives a count of 0 and UserInfoActivity receives a null user.
     */
    private var userInfo: UserInfo? = null
    /**
     * The click handler below switches on adapter position, so the order of these labels decides
     * which screen each cell opens: index 0 is the first label and index 7 the last. Reordering or
     * inserting a label means changing the when branches to match.
     */
    private val menus = arrayListOf("我的课程", "收藏课程", "我的动态", "个人钱包", "成就等级", "优惠券管理", "银行绑定", "好友推广")
    private val adapter = MenuAdapter(menus)

    override fun onFirstVisibleToUser() {
        EventBus.getDefault().register(this)
        // Four columns, so the eight labels lay out as two rows of four.
        rv_menu.layoutManager = GridLayoutManager(requireContext(), 4)
        rv_menu.adapter = adapter
        // A position outside 0..7 matches no branch and does nothing.
        adapter.setOnItemClickListener { _, position ->
            when (position) {
                0 -> {
                    startActivity<MyCourseActivity>()
                }
                1 -> {
                    startActivity<CollectedCourseActivity>()
                }
                2 -> {
                    startActivity<MyDynamicActivity>()
                }
                3 -> {
                    startActivity<WalletActivity>()
                }
                4 -> {
                    // Passes the user's clockIn value under key count, or 0 if no user record has
                    // been loaded yet.
                    startActivity<LevelActivity>("count" to (userInfo?.clockIn ?: 0))
                }
                5 -> {
                    startActivity<CouponActivity>()
                }
                6 -> {
                    startActivity<BindCardActivity>()
                }
                7 -> {
                    startActivity<ShareActivity>()
                }
            }
        }

        tv_center.clickDelay {
            // Hands over the current userInfo, which may be null, under key user.
            startActivity<UserInfoActivity>("user" to userInfo)
        }
        tv_feed.clickDelay {
            startActivity<FeedbackActivity>()
        }
        tv_about.clickDelay {
            // getH5 takes a page selector: 4 here, 2 for the privacy row and 1 for the user
            // agreement row, each opened with its own title.
            HttpManager.getH5(4)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this) {

                        override fun onSuccess(msg: String?, data: String?) {
                            dismissDialog()
                            // A null URL still dismisses the dialog but opens no page.
                            data?.let {
                                startActivity<H5Activity>("title" to "关于我们",
                                        "url" to it)
                            }
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            // The check is on the message text, not the code. On a match it
                            // removes token and userId from SPUtils, calls the application's exit,
                            // then opens the login screen. Any other error goes to the default
                            // handling, and dismissDialog runs after either branch.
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
        tv_contact.clickDelay {
            HttpManager.getPhone()
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this) {

                        override fun onSuccess(msg: String?, data: String?) {
                            dismissDialog()
                            // A null phone number is passed as an empty string, so the dialog
                            // still opens.
                            PhoneDialog.show(childFragmentManager, data ?: "")
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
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
        tv_guide.clickDelay {
            startActivity<UseGuideActivity>()
        }
        tv_privacy_rule.clickDelay {
            HttpManager.getH5(2)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this) {

                        override fun onSuccess(msg: String?, data: String?) {
                            dismissDialog()
                            data?.let {
                                startActivity<H5Activity>("title" to "隐私协议",
                                        "url" to it)
                            }
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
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
        tv_user_rule.clickDelay {
            HttpManager.getH5(1)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this) {

                        override fun onSuccess(msg: String?, data: String?) {
                            dismissDialog()
                            data?.let {
                                startActivity<H5Activity>("title" to "用户协议",
                                        "url" to it)
                            }
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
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
        tv_set_unit.clickDelay {
            // The three choices map to codes below: 公斤 sends 1 and 斤 sends 2. 磅, and any other
            // string, falls through the else to 3.
            SingleWheelDialog.show(childFragmentManager, "APP体重单位", arrayListOf("斤", "公斤", "磅"),
                    object : StringCallback {
                        // Inside this anonymous callback, plain this is the StringCallback, so the
                        // subscriber below is given this@MineFragment.
                        override fun onResult(rst: String) {
                            // Map the chosen unit to its server code
                            HttpManager.setUnit(when (rst) {
                                "斤" -> 2
                                "公斤" -> 1
                                else -> 3
                            })
                                    .defaultScheduler()
                                    .subscribe(object : ResultDataSubscriber<Any>(this@MineFragment) {

                                        override fun onSuccess(msg: String?, data: Any?) {
                                            dismissDialog()
                                            myToast("设置成功")
                                            // Other subscribers are told through EmptyEvent(USER_INFO_CHANGED)
                                            // that the unit changed. This fragment reacts only to
                                            // code 14.
                                            EventBus.getDefault().post(EmptyEvent(Const.EventCode.USER_INFO_CHANGED))
                                        }

                                        override fun isShowToast(): Boolean = true

                                        override fun onError(code: Int, msg: String) {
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
        tv_address.clickDelay {
            startActivity<ReceiveGiftActivity>()
        }
        tv_setting.setOnClickListener {
            startActivity<SettingActivity>()
        }
        // Logout asks for confirmation first; only onOk changes stored state.
        tv_logout.setOnClickListener {
            TipDialog.show(childFragmentManager, "确认退出登录吗？",
                    object : TipDialog.OnClickCallback {
                        // Unlike the TOKEN_INVALID path, this overwrites token and userId with
                        // empty strings instead of removing them. It also resets isHint to false
                        // and MsgTime to empty, and writes them all in one apply before exit and
                        // the login screen.
                        override fun onOk() {
                            SPUtils.instance()
                                    .put("token", "")
                                    .put("userId", "")
                                    .put("isHint", false)
                                    .put("MsgTime", "")
                                    .apply()
                            (requireActivity().application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        }

                        // Cancel takes no action here.
                        override fun onCancel() {

                        }
                    })
        }
        // Fills the header on first display; later redraws come only through refreshInfo.
        showUserInfo()
    }

    /**
     * EventBus calls this for every EmptyEvent posted while the fragment is registered. Only
     * REFRESH_USER_INFO redraws the header; other codes are ignored.
     */
    @Subscribe
    fun refreshInfo(e: EmptyEvent) {
        if (e.code == Const.EventCode.REFRESH_USER_INFO) {
            showUserInfo()
        }
    }

    private fun showUserInfo() {
        // Requires the host activity to be MainActivity, because the cast throws otherwise. If
        // homeData is null, userInfo becomes null and the views keep whatever they showed before.
        userInfo = (requireActivity() as MainActivity).homeData
        userInfo?.let {
            // Each field is copied straight into its view with no formatting, except that the
            // invite code gets a label prefix.
            iv_avatar.setImageURI(it.headImg)
            tv_name.text = it.name
            iv_level.setImageResource(it.levelRes)
            tv_invite_code.text = "邀请码：${it.code}"
            tv_height.text = it.height
            tv_weight.text = it.weight
            tv_bmi.text = it.BMI
            tv_unit.text = it.unitName
            tv_fat_state.text = it.BMIInfo
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onFirstVisibleToUser, so events stop reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
    }
}
