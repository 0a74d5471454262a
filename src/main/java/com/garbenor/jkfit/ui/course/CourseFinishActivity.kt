/*
 * Shows the result screen after a course session and lets the user clock in once. initView fills
 * the elapsed time, cover, course name and streak from the intent extras. The action button calls
 * HttpManager.clockIn with the course id. On success it marks the button, posts a
 * user-info-changed event, rewrites the tip with reward text and shows the first coupon. Codes 700
 * and 600 clear the stored token and userId, exit through JkApplication and open login; other
 * errors go to the base handler.
 */
package com.garbenor.jkfit.ui.course

import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.FinishBean
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import kotlinx.android.synthetic.main.activity_course_finish.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class CourseFinishActivity : TransparentStatusBarActivity() {
    /**
     * Falls back to 0 when the extra is missing, which shows as "00:00".
     */
    private val seconds by lazy { intent.getIntExtra("time", 0) }
    private val data by lazy { intent.getParcelableExtra<FinishBean>("data") }
    private val id by lazy { intent.getStringExtra("courseId") ?: "" }
    override fun setContentView(): Int {
        return R.layout.activity_course_finish
    }

    override fun initClick() {
        tv_cancel.setOnClickListener { finish() }
        tv_action.setOnClickListener {
            val view = it as TextView
            // Disabling the button blocks duplicate clock-in requests while one is pending. Only
            // the error paths enable it again, so a successful clock-in leaves it disabled.
            it.isEnabled = false
            HttpManager
                .clockIn(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<FinishBean>(this) {
                    override fun onSuccess(msg: String?, data: FinishBean?) {
                        myToast("打卡成功")
                        view.text = "已打卡"
                        EventBus.getDefault().post(EmptyEvent(Const.EventCode.USER_INFO_CHANGED))
                        if (data != null) {
                            val tip = String.format("您已坚持运动：%s天；%s%s", this@CourseFinishActivity.data?.clockIn, if (data.couponVOS.isNotEmpty()) "获得优惠券奖励！\n" else "", if (!data.time.isNullOrEmpty()) "再坚持${data.time}天，可获得优惠券等奖励！" else "")
                            // If both reward parts are empty, the text ends in "；", and this turns
                            // it into "！".
                            tv_tip.text = if (tip.endsWith("；")) tip.replace("；", "！") else tip

                            if (data.couponVOS.isNotEmpty()) {
                                val couponVO = data.couponVOS.first()
                                cl_coupon.visible()
                                // The size span covers range 0–1, the leading "¥".
                                tv_price.text = SpanBuilder(String.format("¥%.2f", couponVO.reduction.toDouble())).size(0, 1, 17).build()
                                tv_name.text = couponVO.name
                                tv_condition.text = String.format("满%.2f可用", couponVO.money.toDouble())
                                tv_deadline.text = "有效期：${couponVO.startTime}至${couponVO.endTime}"
                            }
                        }
                        this@CourseFinishActivity.dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        // Session no longer valid: clear credentials and return to login
                        if (code == 700 || code == 600) {
                            view.isEnabled = true
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            view.isEnabled = true
                        }
                        this@CourseFinishActivity.dismissDialog()
                    }
                })
        }
    }

    override fun initView() {
        // The time is split into minutes and seconds, so 125 seconds shows as "02:05".
        tv_train_time.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
        // A local copy lets the null check smart-cast the lazy property.
        val data = data
        if (data != null) {
            iv_img.setImageURI(data.coverImg)
            tv_course_name.text = data.courseName
            tv_tip.text = String.format("您已坚持运动：%s天！", data.clockIn)
        }
    }
}
