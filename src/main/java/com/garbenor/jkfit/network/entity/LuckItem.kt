/*
 * Pairs a label with its value and picks a coloured dot drawable from the label.
 */
package com.garbenor.jkfit.network.entity

import com.garbenor.jkfit.R

data class LuckItem(val name: String, val value: String) {
    /**
     * Computed on each read with no backing field, so it tracks name and is left out of equals;
     * two labels share the red dot, and every other label gets green.
     */
    val indicator: Int
        get() = when (name) {
            "幸运色" -> {
                R.drawable.red_dot
            }
            "综合指数" -> {
                R.drawable.red_dot
            }
            "爱情指数" -> {
                R.drawable.orange_dot
            }
            "财运指数" -> {
                R.drawable.purple_dot
            }
            "健康指数" -> {
                R.drawable.blue_dot
            }
            else -> R.drawable.green_dot
        }
}
