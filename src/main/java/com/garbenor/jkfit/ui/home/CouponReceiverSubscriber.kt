/*
 * Handles the address lookup that CouponSubscriber starts when a coupon's info is "1". It updates
 * the gift panel of the PayResultActivity that it reaches through that CouponSubscriber. Success
 * and error paths both show cl_gift and both end by dismissing the activity's dialog.
 */
package com.garbenor.jkfit.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.network.entity.Coupon
import com.garbenor.jkfit.network.entity.ReceiverBean
import com.garbenor.jkfit.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_pay_rlt.*
import org.jetbrains.anko.startActivity

internal class CouponReceiverSubscriber(private val activity:BaseActivity,
                              private val showToast:Boolean,
                              helper:RequestHelper,private val coupon:Coupon,private val couponSubscriber:CouponSubscriber):ResultDataSubscriber<ReceiverBean>(helper) {


    override fun onSuccess(msg: String?, data: ReceiverBean?) {
        val receiverBean = data
        // A null data object gives a null cityCode, so it takes the else branch: only cl_gift is
        // shown, and tv_address keeps whatever state the layout gave it.
        if(!receiverBean?.cityCode.isNullOrEmpty()){
            couponSubscriber.resultActivity.cl_gift.visible()
            couponSubscriber.resultActivity.tv_address.gone()
            couponSubscriber.resultActivity.tv_goods.text = "恭喜您获得平台赠送的“瑜伽垫”"
        }else{
            couponSubscriber.resultActivity.cl_gift.visible()
        }

        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean = showToast
    override fun onError(code: Int, msg: String) {
        // Codes 700 and 600 do not go to the base handler; they clear the stored token and userId,
        // call exit on the application and open LoginActivity.
        if(code==700||code==600){
            couponSubscriber.resultActivity.cl_gift.visible()
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as JkApplication).exit()
            activity.startActivity<LoginActivity>()
        }else {
            super.onError(code, msg)
            couponSubscriber.resultActivity.cl_gift.visible()
        }
        activity.dismissDialog()
    }

}
