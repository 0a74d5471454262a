/*
 * Holds one banner or advertisement record parsed by Gson, with the JSON keys "jumpPage" and "img"
 * read into jumpUrl and url. Its jumpPage method maps modelName and pageName to navigation: it
 * either starts a detail activity with turnId passed as the "id" extra, or posts an EmptyEvent on
 * the default EventBus so a subscriber can switch tabs.
 */
package com.garbenor.jkfit.network.entity

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.garbenor.jkfit.ui.course.CourseDetailActivity
import com.garbenor.jkfit.ui.discovery.DynamicActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 *
pageName
跳转页面名称(所属模块名称 关联)
modelName
模块名称 (可调转具体哪个模块)
turnId
跳转模块内页面ID

name
广告名称
 */
data class Banner(
    val id: Int = 0,
    val insertTime: String = "",
    val jumpType: Int = 0,
    @SerializedName(value = "jumpPage")
    val jumpUrl: String = "",
    val sort: Int = 0,
    val isOpen: Int = 0,
    val type: String = "",
    val modelName: String = "", //  模块名称 (可调转具体哪个模块)
    var name: String = "",
    var model: String = "",
    val page: String = "",
    val turnId: String = "",
    val typeId: String = "",
    val content: String = "",
    val title: String = "",
    val buttonImage: String = "",
    val pageName: String = "", //跳转页面名称
    var height: Int = 0,
    var width: Int = 0,
    @SerializedName(value = "img")
    val url: String = "",
    val backgroundImage: String = ""
) {
    fun jumpPage(context: Context) {
        // Any modelName or pageName not matched below falls through silently, so the tap does
        // nothing.
        when (modelName) {
            "发现" -> {
                when (pageName) {
                    "详情页" -> {
                        // turnId is sent as a String extra under "id", so the receiving activity
                        // must read it as a String.
                        context.startActivity<DynamicActivity>("id" to turnId)
                    }
                    "主页" -> {
                        // switch to the discovery tab
                        EventBus.getDefault().post(EmptyEvent(Const.EventCode.SWITCH_DISCOVERY))
                    }
                }
            }
            "首页" -> {
                // switch to the home tab
                EventBus.getDefault().post(EmptyEvent(Const.EventCode.SWITCH_HOME))
            }
            "运动" -> {
                when (pageName) {
                    "详情页" -> {
                        // This uses the same String "id" extra as the discovery detail page.
                        context.startActivity<CourseDetailActivity>("id" to turnId)
                    }
                }
            }
        }
    }
}
