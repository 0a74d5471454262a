/*
 * Dispatches taps on PayResultActivity's action button by the button's current text, which
 * initView sets from the payment type.
 */
package com.garbenor.jkfit.ui.home

import android.app.Activity
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.course.CourseDetailActivity
import com.garbenor.jkfit.ui.mine.RechargeActivity
import kotlinx.android.synthetic.main.activity_pay_rlt.*
import org.jetbrains.anko.startActivity

internal class TvActionClickListener(val activity:PayResultActivity):View.OnClickListener{
    override fun onClick(view: View?) {
        when(activity.tv_action.text){
            "开始训练" ->{
                // Starts the risk check; RiskInfoSubscriber gets this listener so it can call back
                // into activity.startVideo.
                HttpManager.riskInfo().defaultScheduler()
                    .subscribe(RiskInfoSubscriber(activity,true,activity,this))
            }
            "去充值"->{
                activity.startActivity<RechargeActivity>()
                activity.finish()
            }
            "查看详情"->{
                //不做处理
            }
            "返回课程"->{
                activity.startActivity<CourseDetailActivity>()
                activity.finish()
            }
            else->{
                // Any label not matched above returns RESULT_OK to the calling screen and then
                // closes this one.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }


        }
    }
}
