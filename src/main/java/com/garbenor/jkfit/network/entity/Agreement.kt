/*
 * Three agreement kinds, each with a numeric type and title.
 */
package com.garbenor.jkfit.network.entity

enum class Agreement constructor(val type: Int, val  TITLE: String){
    PRIVACY(1, "隐私协议"),
    USER(2, "用户协议"),
    ABOUT(3, "关于我们");
}
