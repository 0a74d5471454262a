/*
 * Holds one luck reading with every field as a string, and getValue maps eight Chinese display
 * labels to their fields.
 */
package com.garbenor.jkfit.network.entity

data class LuckInfo(val all: String, val color: String, val datetime: String, val health: String, val job: String, val love: String, val money: String, val name: String, val number: String, val qFriend: String, val summary: String, val work: String) {
    /**
     * The fields name, job, datetime and summary have no label here, so getValue never returns
     * them, and any unmatched key, including an empty one, yields an empty string.
     */
    fun getValue(key: String): String {
        return when (key) {
            "幸运色" -> {
                color
            }
            "幸运数字" -> {
                number
            }
            "速配星座" -> {
                qFriend
            }
            "综合指数" -> {
                all
            }
            "爱情指数" -> {
                love
            }
            "财运指数" -> {
                money
            }
            "工作指数" -> {
                work
            }
            "健康指数" -> {
                health
            }
            else -> ""
        }
    }
}
