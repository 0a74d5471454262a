/*
 * Shows the outcome of a course payment or a recharge, and picks labels and visible buttons in
 * initView from the type extra. A successful course payment also fetches the order's coupon
 * through CouponSubscriber. Taps on tv_action go to TvActionClickListener, which branches on the
 * label set here. RiskInfoSubscriber calls back into startVideo, which passes the start-training
 * response to TrainInfoSubscriber.
 */
package com.garbenor.jkfit.ui.home

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.MainActivity
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.ReceiveGiftActivity
import kotlinx.android.synthetic.main.activity_pay_rlt.*
import org.jetbrains.anko.startActivity

class PayResultActivity:TransparentStatusBarActivity() {

    companion object {
        const val TYPE_COURSE_SUC = 3     //课程支付成功
        const val TYPE_COURSE_FAILED = 4 //课程支付失败
        const val TYPE_RECHARGE_SUC = 5      //充值成功
        const val TYPE_RECHARGE_FAILED = 6      //充值失败
    }
    /**
     * These values are read lazily on first use, once the intent is available; a missing type
     * counts as a successful course payment, and a missing string becomes empty.
     */
    private val type: Int by lazy { intent.getIntExtra("type", TYPE_COURSE_SUC) }
    private val msg: String by lazy { intent.getStringExtra("msg")?:"" }
    private val orderId: String by lazy { intent.getStringExtra("orderId")?:"" }
    private val courseId: String by lazy { intent.getStringExtra("courseId")?:"" }


    override fun setContentView(): Int = R.layout.activity_pay_rlt
    override fun initClick() {
       tv_only_cancel.setOnClickListener{finish()}
        tv_cancel.setOnClickListener{
            // Only the course-success branch of initView sets this label, so in the other cases
            // this button just finishes the activity.
            if(tv_cancel.text=="返回首页"){
                startActivity<MainActivity>()
            }else{
                finish()
            }
        }
        tv_action.setOnClickListener (TvActionClickListener(this))

        tv_address.setOnClickListener{
            startActivity<ReceiveGiftActivity>()
        }
    }

    fun startVideo(){
        // Shows the dialog that TrainInfoSubscriber dismisses when the start-training response or
        // its error arrives.
        showDialog()
        HttpManager.startTrain(courseId).defaultScheduler()
            .subscribe(TrainInfoSubscriber(this, true, this, this))
    }
    private fun initcouponRl(){
        HttpManager.success(orderId).defaultScheduler()
                .subscribe(CouponSubscriber(this,true,this,this))

    }
    override fun initView() {
        titleBar.showLeft(false)
        when(type){
            TYPE_COURSE_SUC ->{
                ll_button.visible()
                tv_cancel.text = "返回首页"
                tv_action.text = "开始训练"
                initcouponRl()

            }
            TYPE_COURSE_FAILED ->{
                tv_tip.text = if(msg.isEmpty()) "支付失败" else "支付失败,$msg"
                // tv_action becomes the recharge button only when the failure message contains 不足;
                // otherwise it keeps the text it already has.
                if(msg.contains("不足")){
                    tv_action.text = "去充值"
                }
                ll_button.visible()
                tv_cancel.text = "返回课程"
                tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.zhifushibai,0,0)

            }
            TYPE_RECHARGE_SUC ->{
                tv_only_cancel.visible()
            }
            TYPE_RECHARGE_FAILED ->{
                // Unlike a failed course payment, a failed recharge shows a non-empty message by
                // itself, without the 支付失败 prefix.
                tv_tip.text = if(msg.isEmpty()) "支付失败" else msg
                ll_button.visible()
                tv_cancel.text="返回"
                tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.zhifushibai,0,0)
            }
        }

    }
}
