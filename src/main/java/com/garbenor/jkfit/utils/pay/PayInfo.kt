package com.garbenor.jkfit.utils.pay

/**
 * The answer of pay: orderInfo is the Alipay order string; the other fields make the WeChat Pay
 * request (names as in the WeChat PayReq). Only the fields of the chosen pay type are set.
 */
data class PayInfo(
    val orderInfo: String? = null,
    val appId: String? = null,
    val partnerId: String? = null,
    val prepayId: String? = null,
    val packageValue: String? = null,
    val nonceStr: String? = null,
    val timeStamp: String? = null,
    val sign: String? = null
)
