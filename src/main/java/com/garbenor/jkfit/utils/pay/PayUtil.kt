package com.garbenor.jkfit.utils.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garbenor.jkfit.billing.PaySdk
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts Alipay and WeChat payments and reports every result to all listeners on the main thread.
 */
object PayUtil {
    private val listeners = CopyOnWriteArrayList<PayListener>()
    private val handler = Handler(Looper.getMainLooper())
    /** Set by initWeChatPay, cleared by unregisterApp. */
    private var weChatAppId: String? = null

    fun addPayListener(listener: PayListener) {
        listeners.addIfAbsent(listener)
    }

    fun removePayListener(listener: PayListener) {
        listeners.remove(listener)
    }

    /** The Alipay call blocks, so it runs on its own thread. */
    fun aliPay(act: Activity, orderInfo: String) {
        Thread { report(PaySdk.aliPay(orderInfo)) }.start()
    }

    fun initWeChatPay(act: Activity, appId: String) {
        weChatAppId = appId
    }

    fun weChatPay(info: PayInfo) {
        val appId = weChatAppId ?: info.appId ?: ""
        Thread { report(PaySdk.weChatPay(appId, info.prepayId)) }.start()
    }

    fun unregisterApp() {
        weChatAppId = null
    }

    private fun report(result: Int) {
        handler.post {
            listeners.forEach {
                when (result) {
                    PaySdk.PAID -> it.onPaySuccess()
                    PaySdk.CANCELLED -> it.onPayCancel()
                    else -> it.onPayError(PaySdk.UNPAID_MSG)
                }
            }
        }
    }
}
