package com.garbenor.jkfit.network.entity

/**
 * The saved gift address; the names match the keys setAddress sends.
 */
data class ReceiverBean(
    val recipient: String = "",
    val recipientPhone: String = "",
    val province: String = "",
    val provinceCode: String = "",
    val city: String = "",
    val cityCode: String = "",
    val address: String = ""
)
