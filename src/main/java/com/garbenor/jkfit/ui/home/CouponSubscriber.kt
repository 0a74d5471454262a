/*
 * Receives the coupon from the order-success request that PayResultActivity sends and fills that
 * activity's coupon card. When the coupon's info field is "1", it chains an address request and
 * hands itself to CouponReceiverSubscriber so that one can reach resultActivity. Codes 700 and 600
 * end the session and open the login screen; any other error goes to the base handler.
 */
package com.garbenor.jkfit.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Coupon
import com.garbenor.jkfit.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_pay_rlt.*
import org.jetbrains.anko.startActivity

internal class CouponSubscriber(private val activity:BaseActivity,
                               private val showToast:Boolean,
                               helper:RequestHelper,val resultActivity:PayResultActivity):ResultDataSubscriber<Coupon>(helper) {


    override fun onSuccess(msg: String?, data: Coupon?) {
       val coupon = data
        if(coupon!=null){
            // The card stays hidden unless couponId is non-empty, but the info check below is
            // separate, so the address request can run even when no card is shown.
            if(!coupon.couponId.isNullOrEmpty()){
                resultActivity.cl_coupon.visible()
                // For example, a reduction of 20 is shown as ¥20.00, and a money value of 99.5
                // below becomes 满99.50可用.
                resultActivity.tv_price.text = SpanBuilder("¥%.2f".format(coupon.reduction.toDouble()))
                    .size(0,1,17).build()
                resultActivity.tv_name.text = coupon.name
                resultActivity.tv_condition.text = "满%.2f可用".format(coupon.money.toDouble())
                resultActivity.tv_deadline.text =  "有效期：${coupon.startTime}至${coupon.endTime}"
            }
            if(coupon.info=="1"){
                // The nested subscriber gets showToast false and dismisses the dialog again when
                // its own response or error arrives.
                HttpManager.getAddress().defaultScheduler()
                        .subscribe(CouponReceiverSubscriber(activity,false,activity,coupon,this))
            }
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean = showToast
    override fun onError(code: Int, msg: String) {
        if(code==700||code==600){
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as JkApplication).exit()
            activity.startActivity<LoginActivity>()
        }else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }

}
