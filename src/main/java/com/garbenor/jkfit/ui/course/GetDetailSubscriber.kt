/*
 * Fills CourseDetailActivity from the course-info reply: it stores the CourseDetail on the
 * activity, sets the header texts and star icon, chooses between the start button and the purchase
 * bar, and refills both list adapters in place. Codes 700 and 600 end the session, other errors go
 * to the base subscriber, and both paths dismiss the dialog.
 */
package com.garbenor.jkfit.ui.course

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder

import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.CourseDetail
import com.garbenor.jkfit.ui.login.LoginActivity

import kotlinx.android.synthetic.main.activity_course_deatil.*

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class GetDetailSubscriber(private val activity: CourseDetailActivity,
                          private val showToast: Boolean) : ResultDataSubscriber<CourseDetail>(activity) {
    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        when (code) {
            700, 600 -> {
                // clear the saved login and return to the login screen
                SPUtils.instance().remove("token")
                        .remove("userId")
                        .apply()
                (activity.application as JkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> {
                super.onError(code, msg)
            }
        }
        activity.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: CourseDetail?) {
        // Stored before the null check so course always matches the last reply, which
        // CollectSubscriber later reads.
        activity.course = data
        data?.let {
            activity.banner.setImageURI(data.coverImg)
            activity.tv_name.text = data.courseName
            activity.iv_collected.imageResource = if (data.isCollect == "1") R.mipmap.star_red else R.mipmap.star_empty
            // Joins time and difficulty, e.g. time "30" and difficulty 2 give "30｜H2".
            activity.tv_time.text = "${data.time}｜H${data.difficulty}"
            activity.tv_type.text = data.typeName
            activity.tv_info.text = data.introduce
            //判断是否免费or已购买
            if (data.isFree == 1 || data.isBuy == 1) {
                activity.tv_start.visible()
            } else {
                activity.tv_tip.visible()
                activity.tv_tip.text = "购买后“${data.typeName}”相关课程均可查看；\n长期有效，我们将持续为您更新。"
                activity.ll_bottom_1.visible()
                // Two decimals after the currency sign, e.g. a price of 9.9 gives "¥9.90".
                val priceText = String.format("\u00a5%.2f", data.price.toDouble())
                // Applies size 18 to the range 0 to 1, the leading currency sign, leaving the
                // digits at the view's own size.
                activity.tv_price.text = SpanBuilder(priceText)
                        .size(0,1,18)
                        .build()
            }
            // Clear and addAll keep the same list object the adapter was built with, so
            // notifyDataSetChanged shows the new rows.
            activity.videoList.clear()
            activity.videoList.addAll(data.videos)
            activity.videoAdapter.notifyDataSetChanged()

            activity.courseList.clear()
            activity.courseList.addAll(data.recommendCourse)
            activity.courseAdapter.notifyDataSetChanged()

            if (activity.courseList.isNullOrEmpty()){
                activity.tv_2.gone()
            }
        }
        activity.dismissDialog()
    }

}
