/*
 * Drives course purchase, payment results and the gift address form through their screens. Each
 * test then checks both the shown text and what the backend's API reports: balance, bought
 * courses, coupons and the saved address. buy() is the shared way into the package screen.
 * paidOrder() makes a paid order by API alone, so the result screen can be tested without paying
 * through the UI. The checks tests build their input up step by step, so the order of their lists
 * is part of what they test.
 */
package com.garbenor.jkfit

import android.view.View
import android.widget.TextView
import com.garbenor.jkfit.ui.course.CourseDetailActivity
import com.garbenor.jkfit.ui.course.JoinCourseActivity
import com.garbenor.jkfit.ui.course.PreLoadActivity
import com.garbenor.jkfit.ui.course.ReceiveGiftActivity
import com.garbenor.jkfit.ui.home.PayResultActivity
import com.garbenor.jkfit.ui.mine.RechargeActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PayTest : AppTest() {
    /**
     * Returns JoinCourseActivity for course 2 once its 瑜伽+减脂双课包 row has shown.
     */
    private fun buy(): JoinCourseActivity {
        loggedIn()
        start<CourseDetailActivity>("id" to "2")
        waitFor("立即购买")
        tap("立即购买")
        return next<JoinCourseActivity>().also { waitFor("瑜伽+减脂双课包") }
    }

    private fun boughtCourses() = api("base/sports/myCourse").asJsonArray.size()

    private fun paidOrder(): String {
        // Creates an order, pays it by API with the same payType and buyType, and returns the
        // order id.
        val id = api("base/sports/order", "id" to "1", "buyType" to "2", "payType" to "3").asJsonObject["id"].asString
        api("base/sports/pay", "id" to id, "payType" to "3", "buyType" to "2")
        return id
    }

    @Test
    fun j25_buyPackageWithCouponPaidByBalance() {
        buy()
        tapRow("瑜伽+减脂双课包")
        // 188 less the coupon's 10 leaves 178 due; paying that from a balance of 500 leaves the
        // 322 checked below.
        assertEquals("¥188.00", byId<TextView>(R.id.tv_total).text.toString())
        tap("请选择")
        waitFor("新人专享券")
        tapRow("新人专享券")
        tap("确定")
        assertEquals("¥178.00", byId<TextView>(R.id.tv_pay_money).text.toString())
        // Closed before the balance came (the backend held): its late answer breaks nothing.
        val errors = ArrayList<Throwable>()
        // Catches errors RxJava can no longer hand to a subscriber, such as a late answer meant
        // for a closed dialog; reset() restores the default handler before the check.
        RxJavaPlugins.setErrorHandler { errors += it }
        synchronized(server) {
            tap("立即支付")
            byId<View>(R.id.iv_close).click()
        }
        // Lets the held answer reach the closed dialog before paying again.
        Thread.sleep(2100)
        tap("立即支付")
        payWith(R.id.tv_balance)
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), errors)
        next<PayResultActivity>()
        waitFor("购课返券")
        assertEquals(322.0, balance(), 0.001)
        assertEquals(6, boughtCourses())
        assertEquals("新人专享券", api("base/appUser/couponList", "type" to "2").asJsonArray.first().asJsonObject["name"].asString)
    }

    @Test
    fun changingThePackageDropsTheChosenCoupon() {
        buy()
        tap("请选择")
        waitFor("新人专享券")
        tapRow("新人专享券")
        tap("确定")
        // The default package is 99, so the 10-off coupon gives 89; picking the 188 package then
        // clears the coupon.
        assertEquals("¥89.00", byId<TextView>(R.id.tv_pay_money).text.toString())
        tapRow("瑜伽+减脂双课包")
        assertEquals("请选择", byId<TextView>(R.id.tv_coupon).text.toString())
        assertEquals("¥188.00", byId<TextView>(R.id.tv_pay_money).text.toString())
    }

    @Test
    fun j25_j26_weChatAndAlipayAnswerUnpaidThenRetry() {
        val join = buy()
        tap("立即支付")
        // Both channels come back unpaid, matching PaySdk's FAILED answers, so the balance stays
        // 500 and the course count stays at 2.
        payWith(R.id.tv_wx)
        var result = next<PayResultActivity>()
        waitFor("支付失败")
        tap("重新支付")
        returnResult(result, join)
        payWith(R.id.tv_ali)
        result = next<PayResultActivity>()
        assertEquals("支付失败", result.findViewById<TextView>(R.id.tv_tip).text.toString())
        assertEquals(500.0, balance(), 0.001)
        assertEquals(2, boughtCourses())
    }

    @Test
    fun j26_paidResultShowsCouponAndGiftThenStartsTraining() {
        loggedIn()
        api("base/sports/setAddress", "recipient" to "张三", "recipientPhone" to "13900000000", "province" to "北京市",
            "provinceCode" to "110000", "city" to "北京市", "cityCode" to "110100", "address" to "长安街1号")
        start<PayResultActivity>("type" to 3, "orderId" to paidOrder(), "courseId" to "2")
        waitFor("恭喜您获得平台赠送的“瑜伽垫”")
        listOf("支付成功", "购课返券", "满100.00可用").forEach { view(it) }
        tap("返回首页")
        next<MainActivity>()
        tap("开始训练")
        next<PreLoadActivity>()
    }

    @Test
    fun balanceTooLowIsRefusedAndOffersRecharge() {
        val join = buy()
        tap("立即支付")
        // The dialog keeps this 500; withdrawing 450 afterwards leaves 50, so this payment is
        // refused on the result screen.
        waitUntil("the balance") { byId<TextView>(R.id.tv_balance).text.toString() == "余额（¥500.00）" }
        bindCard()
        api("base/appUser/Withdrawal", "money" to "450")
        payWith(R.id.tv_balance)
        val result = next<PayResultActivity>()
        waitFor("支付失败,余额不足")
        tap("去充值")
        next<RechargeActivity>()
        assertTrue(result.isFinishing)
        join.finish()
        // A fresh screen reads 50 against the price of 99, so the second try is refused by a toast
        // and the pay dialog stays open.
        val again = start<JoinCourseActivity>("id" to "2")
        waitUntil("the price") { again.findViewById<TextView>(R.id.tv_total).text.toString() == "¥99.00" }
        tap("立即支付")
        payWith(R.id.tv_balance)
        assertEquals("余额不足", toast())
        view("确认支付")
    }

    @Test
    fun j27_giftAddressIsSaved() {
        loggedIn()
        start<ReceiveGiftActivity>()
        settle()
        type(R.id.et_name, "张三")
        type(R.id.et_phone, "13900000000")
        pick(R.id.tv_province, "广东省")
        pick(R.id.tv_city, "深圳市")
        type(R.id.et_address, "南山区科技园1号")
        tap("提交")
        waitToast("提交成功")
        val saved = api("base/sports/getAddress").asJsonObject
        // The city is checked by its code, against the code saved for the city picked above.
        assertEquals(listOf("张三", "13900000000", "广东省", "440300", "南山区科技园1号"),
            listOf("recipient", "recipientPhone", "province", "cityCode", "address").map { saved[it].asString })
    }

    @Test
    fun addressChecksRunInOrder() {
        loggedIn()
        start<ReceiveGiftActivity>()
        settle()
        // Each step keeps the fields of the steps before it and expects the next check in line to
        // fail; a 7-digit phone is refused, and picking a new province after a city clears the
        // city.
        val checks = listOf<Pair<() -> Unit, String>>(
            {} to "请填写收件人姓名",
            { type(R.id.et_name, "张三") } to "请填写收件人电话",
            { type(R.id.et_phone, "1390000") } to "收件人电话有误",
            { type(R.id.et_phone, "13900000000") } to "请选择所在省份",
            { pick(R.id.tv_province, "广东省"); pick(R.id.tv_city, "深圳市"); pick(R.id.tv_province, "浙江省") } to "请选择所在城市",
            { pick(R.id.tv_city, "杭州市") } to "请填写详细地址"
        )
        // Opening the city wheel before any province is picked is refused with its own toast.
        byId<View>(R.id.tv_city).click()
        assertEquals("请选择省", toast())
        for ((act, message) in checks) {
            act()
            tap("提交")
            assertEquals(message, toast())
        }
    }

    /** Opens the wheel behind [field] and picks [item]. */
    private fun pick(field: Int, item: String) {
        byId<View>(field).click()
        waitFor(item)
        tap(item)
        tap("确定")
        // Returns once the field shows the item, so the next step sees the choice in place.
        waitUntil("$item picked") { byId<TextView>(field).text.toString() == item }
    }

    /** Lets the requests the screen sent when it opened answer. */
    private fun settle() {
        // The condition turns true only after a second of wall-clock time, so waitUntil keeps
        // waiting at least that long.
        val end = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > end }
    }
}
