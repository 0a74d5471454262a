/*
 * Lets the user buy a course, or one of its packages, and pay for it. Buy info loaded on start
 * fills the package list, the coupons and the price fields, and calculate() keeps the shown prices
 * in step with the selected package and coupon. Paying goes through pay(), which first creates an
 * order and caches its id in orderId, then through doPay(), which sends the payment request and
 * hands off to Alipay, WeChat or the direct success path. Results come back through the
 * PayListener callbacks and open PayResultActivity. A RESULT_OK from that screen reopens the pay
 * dialog, and the listener registered in initView is removed in onDestroy.
 */
package com.garbenor.jkfit.ui.course

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.ChooseCouponDialog
import com.garbenor.jkfit.dialog.PayDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.BuyInfo
import com.garbenor.jkfit.network.entity.Coupon
import com.garbenor.jkfit.network.entity.Order
import com.garbenor.jkfit.network.entity.PackageListVO
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.course.adapter.PackageAdapter
import com.garbenor.jkfit.ui.home.PayResultActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.interfaces.StringCallback
import com.garbenor.jkfit.utils.pay.PayInfo
import com.garbenor.jkfit.utils.pay.PayListener
import com.garbenor.jkfit.utils.pay.PayUtil
import kotlinx.android.synthetic.main.activity_join_course.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class JoinCourseActivity : TransparentStatusBarActivity(), PayListener {
    /**
     * Empty when the intent has no "id" extra; it is used for the buy-info request and passed on
     * as courseId after a successful payment.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }
    private val packages = arrayListOf<PackageListVO>()
    /**
     * The adapter shares the packages list, so changing the list and then notifying the adapter
     * refreshes the rows.
     */
    private val adapter = PackageAdapter(packages)
    /**
     * Stays null until buy info arrives, so calculate() uses 0.0 as the course price before then.
     */
    private var course: BuyInfo? = null
    private val couponList = arrayListOf<Coupon>()
    /**
     * An empty id means no coupon is chosen, and pay() then sends a null couponId.
     */
    private var chooseCouponId = ""
    private var chooseCouponMoney = 0.0//优惠券减去的金额
    private var payPrice = 0.0//优惠券减去前的支付价格
    /**
     * Empty means no order exists yet. It is cleared whenever the package or the coupon changes,
     * so the next payment creates a new order at the new price.
     */
    private var orderId = ""

    override fun setContentView(): Int {
        return R.layout.activity_join_course
    }

    override fun initView() {
        rv_package.layoutManager = LinearLayoutManager(this)
        rv_package.adapter = adapter
        getBuyInfo()

        // Registers for the onPaySuccess, onPayError and onPayCancel callbacks; onDestroy removes
        // the registration.
        PayUtil.addPayListener(this)
    }

    override fun initClick() {
        adapter.setOnItemClickListener { view, position ->
            adapter.checked = if (adapter.checked == position) -1 else position
            adapter.notifyDataSetChanged()
            // The coupon is reset because it was chosen against the previous price.
            chooseCouponMoney = 0.0
            chooseCouponId = ""
            orderId = ""
            calculate()
        }
        tv_coupon.clickDelay {
            ChooseCouponDialog().apply {
                // The dialog gets the coupons, the current coupon id and the price before
                // discount.
                arguments = bundleOf(
                    "list" to couponList,
                    "checked" to chooseCouponId,
                    "money" to payPrice
                )
                setCallback(object : StringCallback {
                    override fun onResult(rst: String) {
                        chooseCouponId = rst
                        // Uses the reduction of the coupon whose id matches, or 0.0 when none
                        // matches.
                        chooseCouponMoney =
                            couponList.filter { it.id == chooseCouponId }.firstOrNull()
                                ?.reduction?.toDouble() ?: 0.0
                        orderId = ""
                        calculate()
                    }
                })
            }.showAllowingStateLoss(supportFragmentManager, "coupon")
        }
        tv_action.clickDelay {
            // The dialog shows the amount after the discount, and its result is parsed as the
            // integer pay type.
            PayDialog.show(supportFragmentManager, object : StringCallback {
                override fun onResult(rst: String) {
                    pay(rst.toInt())
                }
            }, payPrice - chooseCouponMoney)
        }
    }

    private fun getBuyInfo() {
        HttpManager.buyCourseInfo(id)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this@JoinCourseActivity) {
                override fun onSuccess(msg: String?, data: Any?) {
                    (data as? BuyInfo)?.apply {
                        course = this
                        tv_tip.text =
                            "购买后“${typeName}”相关课程均可查看；\n长期有效，我们将持续为您更新。"
                        tv_type.text = typeName
                        tv_price.text = "¥%.2f".format(amount)
                        // When the package list is null or empty, the package section and the
                        // packages list are left as they were.
                        if (packageListVOList?.isEmpty() == false) {
                            visible(ll_package)
                            packages.clear()
                            packages.addAll(packageListVOList)
                            adapter.notifyDataSetChanged()
                        }
                        couponList.addAll(couponVOList)
                        if (couponVOList?.isNotEmpty() == true) {
                            visible(ll_coupon)
                        }
                        // Runs after course is set, so the unchecked price comes from the course
                        // amount.
                        calculate()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        // Codes 700 and 600 remove the stored token and userId, call the
                        // application's exit(), then open the login screen.
                        700, 600 -> {//未登录或登录信息已不存在
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            super.onError(code, msg)
                        }
                    }
                    dismissDialog()
                }

            })
    }

    /**
     * Example: course amount 99.0, no package checked and a coupon of 10 show a total of ¥99.00, a
     * coupon of -¥10.00 and a payment of ¥89.00. A package priced 59.9 with no coupon shows "请选择"
     * and a payment of ¥59.90.
     */
    private fun calculate() {
        payPrice = if (adapter.checked == -1) {
            course?.amount ?: 0.0
        } else {
            packages[adapter.checked].price
        }
        tv_total.text = "¥%.2f".format(payPrice)
        tv_coupon.text = if (chooseCouponMoney == 0.0) "请选择" else "-¥%.2f".format(chooseCouponMoney)
        tv_coupon_money.text = "¥%.2f".format(chooseCouponMoney)
        tv_pay_money.text = "¥%.2f".format(payPrice - chooseCouponMoney)
        // The span range 0 to 1 covers only the leading "¥".
        tv_money.text = SpanBuilder("¥%.2f".format(payPrice - chooseCouponMoney)).size(0, 1, 18).build()
    }

    /**
     *支付方式（1-微信app，2-支付宝，3-赠送）
     */
    private fun pay(payType: Int) {
        // The package id is used when a package is checked, otherwise the course id. buyType is 1
        // for the whole course and 2 for a package.
        var courseId = if (adapter.checked == -1) {
            course?.id
        } else {
            packages[adapter.checked].id
        }
        val buyType = if (adapter.checked == -1) 1 else 2
        //先保存订单
        if (orderId.isEmpty()) {
            // Only runs when no order is cached. A retry with the same package and coupon skips
            // straight to doPay with the existing order.
            HttpManager.payCourse(
                courseId ?: "",
                payType,
                buyType,
                couponId = if (chooseCouponId.isEmpty()) null else chooseCouponId
            ).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this@JoinCourseActivity) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        // If data is not an Order, orderId stays empty and doPay is still called.
                        orderId = (data as? Order)?.id ?: ""
                        doPay(buyType, payType)
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            700, 600 -> {//未登录或登录信息已不存在
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> {
                                super.onError(code, msg)
                            }
                        }
                        dismissDialog()
                    }

                })
        } else {
            doPay(buyType, payType)
        }
    }

    /**
     *支付方式（1-微信app，2-支付宝，3-赠送）
     */
    private fun doPay(buyType: Int, payType: Int) {
        // Pay type 2 sends orderInfo to Alipay. Type 3 calls onPaySuccess directly without any
        // payment SDK. Any other type goes to WeChat.
        HttpManager.pay(orderId, payType, buyType).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this@JoinCourseActivity) {
                override fun onSuccess(msg: String?, data: Any?) {
                    (data as? PayInfo).apply {
                        when (payType) {
                            2 -> {
                                PayUtil.aliPay(this@JoinCourseActivity, this?.orderInfo ?: "")
                            }
                            3 -> {
                                onPaySuccess()
                            }
                            else -> {
                                PayUtil.initWeChatPay(this@JoinCourseActivity, "YOUR_WECHAT_APP_ID")
                                PayUtil.weChatPay(this!!)
                            }
                        }
                    }
                    dismissDialog()
                }

                // The toast is turned off here because the failure screen below shows the message.
                override fun isShowToast(): Boolean = false

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        700, 600 -> {//未登录或登录信息已不存在
                            // The failure screen is opened first, then the stored login is cleared
                            // and the login screen is opened.
                            startActivityForResult<PayResultActivity>(
                                requestCode = 1,
                                params = arrayOf("type" to PayResultActivity.TYPE_COURSE_FAILED, "msg" to "登录已失效")
                            )
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            super.onError(code, msg)
                            startActivityForResult<PayResultActivity>(
                                requestCode = 1,
                                params = arrayOf("type" to PayResultActivity.TYPE_COURSE_FAILED, "msg" to msg)
                            )
                        }
                    }
                    dismissDialog()
                }
            })
    }

    override fun onPaySuccess() {
        // The result screen gets orderId and the course id. The activity then finishes, so this
        // path does not reopen the pay dialog.
        startActivityForResult<PayResultActivity>(
            requestCode = 1,
            params = arrayOf("type" to PayResultActivity.TYPE_COURSE_SUC, "orderId" to orderId, "courseId" to id)
        )
        finish()
    }

    override fun onPayError(msg: String?) {
        // The failure screen gets no message. This activity stays open so that onActivityResult
        // can offer payment again.
        startActivityForResult<PayResultActivity>(requestCode = 1, params = arrayOf("type" to PayResultActivity.TYPE_COURSE_FAILED))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reopens the pay dialog 500 ms after the result screen returns RESULT_OK for request 1.
        // orderId is kept, so the retry reuses the existing order.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            tv_action.postDelayed({
                PayDialog.show(supportFragmentManager, object : StringCallback {
                    override fun onResult(rst: String) {
                        pay(rst.toInt())
                    }
                }, payPrice - chooseCouponMoney)
            }, 500)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in initView, then calls PayUtil.unregisterApp().
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }

    /**
     * Cancelling does nothing. orderId is kept, so the next attempt reuses the same order.
     */
    override fun onPayCancel() {
    }
}
