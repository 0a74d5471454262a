/*
 * Handles the risk-info response that is requested when the start-training button is tapped; it
 * either starts training at once or shows RiskDialog first. It reaches PayResultActivity through
 * the listener's activity. On codes 700 or 600 it clears the token and userId, exits the
 * application and opens LoginActivity.
 */
package com.garbenor.jkfit.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.dialog.RiskDialog
import com.garbenor.jkfit.network.entity.RiskInfo
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.interfaces.StringCallback
import org.jetbrains.anko.startActivity

internal class RiskInfoSubscriber(private val activity:BaseActivity,
                                  private val showToast:Boolean,
                                  helper:RequestHelper,private val listener:TvActionClickListener):ResultDataSubscriber<RiskInfo>(helper) {


    override fun onSuccess(msg: String?, data: RiskInfo?) {
        val info = data
        // Only state 1 shows the dialog; a null response or any other state calls startVideo
        // directly, and the dialog callback calls startVideo whatever string it receives.
        if(info!=null&&info.state==1){
                RiskDialog.show(listener.activity.supportFragmentManager,info.riskInfo, object:StringCallback{
                    override fun onResult(rst: String) {
                        listener.activity.startVideo()
                    }

                })
        }else{
            listener.activity.startVideo()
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
