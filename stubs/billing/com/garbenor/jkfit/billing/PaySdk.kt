// Stand-in for the WeChat Pay and Alipay SDKs, which can't be had here. It takes no money and
// never reaches a payment service: every payment answers unpaid (FAILED).
package com.garbenor.jkfit.billing

/**
 * Results follow the WeChat BaseResp.errCode values: PAID 0, FAILED -1, CANCELLED -2.
 */
object PaySdk {
    const val PAID = 0
    const val FAILED = -1
    const val CANCELLED = -2

    /** The message that goes with an unpaid answer. */
    const val UNPAID_MSG = "支付服务不可用"

    /** Alipay: pays the signed order string; blocks like PayTask.payV2, so call it off the main thread. */
    fun aliPay(orderInfo: String): Int = FAILED

    /** WeChat Pay: sends the pay request of the app registered as appId. */
    fun weChatPay(appId: String, prepayId: String?): Int = FAILED
}
