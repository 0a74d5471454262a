package com.garbenor.jkfit.network.entity

/**
 *
 * name	姓名
bankName	银行名称
bankPhone	银行预留手机号
accountName	账户名称
bankCard	银行卡号
bankCardImg	银行卡正面
 */
data class BankInfo(
    val accountName: String,
    val bankCard: String,
    val bankCardImg: String,
    val bankName: String,
    val bankPhone: String,
    val name: String
)
