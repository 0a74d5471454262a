/*
 * Takes the start-training response requested by PayResultActivity.startVideo and opens
 * PreLoadActivity with it under the "course" extra. It then dismisses the dialog that startVideo
 * showed. Codes 700 and 600 end the session and open LoginActivity; other codes go to the base
 * handler, with isShowToast returning showToast.
 */
package com.garbenor.jkfit.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.network.entity.TrainInfo
import com.garbenor.jkfit.ui.course.PreLoadActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

internal class TrainInfoSubscriber(private val activity:BaseActivity,
                                   private val showToast:Boolean,
                                   helper:RequestHelper,private val resultActivity:PayResultActivity):ResultDataSubscriber<TrainInfo>(helper) {

    override fun onSuccess(msg: String?, data: TrainInfo?) {
        val trainInfo = data
        // trainInfo is passed on as received, even when the response carried no data.
        resultActivity.startActivity<PreLoadActivity>("course" to trainInfo)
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
