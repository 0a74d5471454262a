/*
 * Tests the wallet screens: balance and month-filtered details with paging, recharge, withdrawal
 * and bank-card binding. Each test first sets the backend up through its API, for example with
 * withdrawals or a bound card. It then checks what the screens show and what the balance becomes.
 * The paging expectations rest on pages of 20 rows. They also rest on the detail list holding one
 * row more than the withdrawals made, as the one-withdrawal test shows with its 2 rows.
 */
package com.garbenor.jkfit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.widget.WheelView
import com.garbenor.jkfit.ui.home.PayResultActivity
import com.garbenor.jkfit.ui.mine.BindCardActivity
import com.garbenor.jkfit.ui.mine.RechargeActivity
import com.garbenor.jkfit.ui.mine.WalletActivity
import com.garbenor.jkfit.ui.mine.WithdrawRecordActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Calendar

class WalletTest : AppTest() {
    private fun withdraw(money: Int) = api("base/appUser/Withdrawal", "money" to "$money")

    private fun rows() = byId<RecyclerView>(R.id.rv_list).adapter!!.itemCount

    /** The second a user takes to look at a wheel before and after turning it. */
    private fun look() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Returns only once the balance shows the 500 the tests start from.
     */
    private fun wallet() = start<WalletActivity>().also { w ->
        waitUntil("the balance") { w.findViewById<TextView>(R.id.tv_balance).text.toString() == "¥500.00" }
    }

    private fun bankForm(name: String, num: String, bank: String, phone: String) {
        type(R.id.et_name, name)
        type(R.id.et_num, num)
        type(R.id.et_bank, bank)
        type(R.id.et_phone, phone)
    }

    @Test
    fun j50_walletBalanceAndDetailsByMonth() {
        loggedIn()
        bindCard()
        withdraw(100)
        start<WalletActivity>()
        waitFor("¥400.00")
        view("-100.00")
        tap("请选择")
        waitFor("选择月份")
        val lastYear = "${Calendar.getInstance()[Calendar.YEAR] - 1}"
        look()
        tap(lastYear)
        look()
        assertEquals(lastYear, byId<WheelView>(R.id.wv_1).seletedItem)
        tap("确定")
        waitUntil("no details a year ago") { rows() == 0 }
        // With only the year turned, the month label ends in 01.
        assertTrue(byId<TextView>(R.id.tv_month).text.endsWith("年01月"))
        tap("重置")
        waitUntil("all details") { rows() == 2 }
        assertEquals("请选择", byId<TextView>(R.id.tv_month).text.toString())
    }

    @Test
    fun walletDetailsPageToTheEnd() {
        loggedIn()
        bindCard()
        // 21 withdrawals make 22 rows: 20 on page one and 2 on page two. The third load brings
        // none, and after that autoLoadMore no longer starts a load.
        repeat(21) { withdraw(1) }
        start<WalletActivity>()
        waitUntil("the first page") { rows() == 20 }
        val refresh = byId<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(refresh.autoLoadMore())
        waitUntil("page 2") { rows() == 22 && refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
        waitUntil("page 3") { refresh.state == RefreshState.None }
        assertEquals(22, rows())
        assertFalse(refresh.autoLoadMore())
    }

    @Test
    fun walletResetAfterAnEmptyMonthPagesAgain() {
        loggedIn()
        bindCard()
        // 20 withdrawals make 21 rows; after the empty month and the reset, loading more must
        // again reach row 21, so paging restarts from the first page.
        repeat(20) { withdraw(1) }
        start<WalletActivity>()
        waitUntil("the first page") { rows() == 20 }
        tap("请选择")
        waitFor("选择月份")
        look()
        tap("${Calendar.getInstance()[Calendar.YEAR] - 1}")
        look()
        tap("确定")
        waitUntil("no details a year ago") { rows() == 0 }
        tap("重置")
        val refresh = byId<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil("the first page again") { rows() == 20 && refresh.state == RefreshState.None }
        assertTrue(refresh.autoLoadMore())
        waitUntil("the line past the first page") { rows() == 21 }
    }

    @Test
    fun j51_rechargeAnswersUnpaidThenRetries() {
        loggedIn()
        wallet()
        byId<View>(R.id.tv_action).click()
        val recharge = next<RechargeActivity>()
        type(R.id.et_money, "100")
        tap("立即充值")
        waitFor("确认支付")
        // The recharge payment dialog offers no balance option.
        assertTrue(shownViews().none { (it as? TextView)?.text?.startsWith("余额") == true })
        tap("确认支付")
        val result = next<PayResultActivity>()
        waitFor("支付失败")
        tap("重新支付")
        // The Alipay retry also ends unpaid, matching PaySdk, so the balance stays 500.
        returnResult(result, recharge)
        payWith(R.id.tv_ali)
        next<PayResultActivity>()
        assertEquals(500.0, balance(), 0.001)
    }

    @Test
    fun rechargeAmountChecks() {
        loggedIn()
        start<RechargeActivity>()
        // Empty and zero amounts are each refused with a different toast.
        for ((money, message) in listOf("" to "请填写充值金额", "0" to "充值金额不能为0")) {
            type(R.id.et_money, money)
            tap("立即充值")
            assertEquals(message, toast())
        }
    }

    @Test
    fun j52_withdrawNeedsABoundCardThenGoesToRecords() {
        loggedIn()
        wallet()
        tap("提现")
        waitFor("提现失败，请先绑定银行卡。")
        tap("去绑定")
        next<BindCardActivity>()
        bindCard()
        wallet()
        tap("提现")
        waitFor("可提现余额：¥500.00")
        type(R.id.et_money, "100")
        tap("提现")
        next<WithdrawRecordActivity>()
        assertEquals("提交成功", toast())
        waitFor("审核中")
        view("100.00")
        assertEquals(400.0, balance(), 0.001)
    }

    /** The card check fails (the backend unreachable): the user is told, and no withdrawal is offered. */
    @Test
    fun withdrawWhenTheCardCheckFails_isNotOffered() {
        loggedIn()
        wallet()
        unreachable()
        tap("提现")
        // Either outcome ends the wait, so a form that does show is caught by the check below
        // rather than by a timeout.
        waitUntil("an answer") { toast() != null || shows("可提现余额：¥500.00") }
        assertFalse(shows("可提现余额：¥500.00"))
    }

    @Test
    fun withdrawAmountChecks() {
        loggedIn()
        bindCard()
        wallet()
        tap("提现")
        waitFor("可提现余额：¥500.00")
        // 500.01 is one cent over the 500 the form shows.
        for ((money, message) in listOf("" to "请输入提现金额", "0" to "请输入正确的提现金额", "500.01" to "提现金额不能超过可提现余额")) {
            type(R.id.et_money, money)
            tap("提现")
            assertEquals(message, toast())
        }
        // Withdrawing 200 behind the open form leaves 300 while the form still shows 500. So 400
        // passes the form's own check, the refusal comes back from the backend, and the balance
        // stays 300.
        withdraw(200)
        type(R.id.et_money, "400")
        tap("提现")
        waitToast("余额不足")
        assertEquals(300.0, balance(), 0.001)
    }

    @Test
    fun j55_bindBankCardWithPhoto() {
        loggedIn()
        val bind = start<BindCardActivity>()
        bankForm("健身达人", "6222020200112233445", "工商银行", SEED_PHONE)
        byId<View>(R.id.iv_photo).click()
        // Clicking the photo asks for SelectPhotoDialog; the test answers that request itself with
        // an 8x8 PNG written to the cache and passed as the path extra.
        val asked = shadowOf(bind).nextStartedActivityForResult
        assertEquals(SelectPhotoDialog::class.java.name, asked.intent.component?.className)
        val photo = File(app.cacheDir, "card.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(bind).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("path", photo.path))
        // The upload has finished once cardImg points under the server's files/; the bank info
        // read back later must hold that same URL.
        waitUntil("the photo uploaded") { bind.cardImg.startsWith(server.baseUrl + "files/") }
        tap("提交")
        waitUntil("bound") { bind.isFinishing }
        assertEquals("绑定成功", toast())
        val held = api("base/appUser/getBankInfo").asJsonObject
        assertEquals(listOf("健身达人", "6222020200112233445", "工商银行", SEED_PHONE, bind.cardImg),
            listOf("accountName", "bankCard", "bankName", "bankPhone", "bankCardImg").map { held[it].asString })
    }

    @Test
    fun bankCardChecksRunInOrder() {
        loggedIn()
        start<BindCardActivity>()
        // Each row fills one more field; the 4-digit card number passes its step, and a 7-digit
        // phone is refused before the missing photo is reported.
        for ((fields, message) in listOf(
            listOf("", "", "", "") to "请输入开户名",
            listOf("健身达人", "", "", "") to "请输入卡号",
            listOf("健身达人", "6222", "", "") to "请输入开户行",
            listOf("健身达人", "6222", "工商银行", "1380000") to "请输入正确的手机号",
            listOf("健身达人", "6222", "工商银行", SEED_PHONE) to "请上传银行卡正面照"
        )) {
            bankForm(fields[0], fields[1], fields[2], fields[3])
            tap("提交")
            assertEquals(message, toast())
        }
    }
}
