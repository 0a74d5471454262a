/*
 * Lets the user top up a balance: the typed amount is checked, a PayDialog picks the payment
 * channel, and pay() creates an order on the server, fetches payment data for it and hands that
 * data to Alipay or WeChat Pay through PayUtil. The outcome comes back through the PayListener
 * callbacks, so the activity registers itself in initView and unregisters in onDestroy. On success
 * it posts a wallet refresh over EventBus and closes. On failure it opens PayResultActivity, and a
 * RESULT_OK from that page replays the button click to retry. Server codes 700 and 600 clear the
 * stored login and open LoginActivity.
 */
package com.garbenor.jkfit.ui.mine

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.PayDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Order
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.home.PayResultActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.NumberInputFilter
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.interfaces.StringCallback
import com.garbenor.jkfit.utils.pay.PayInfo
import com.garbenor.jkfit.utils.pay.PayListener
import com.garbenor.jkfit.utils.pay.PayUtil
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class RechargeActivity : TransparentStatusBarActivity(), PayListener {


    override fun initClick() {

        findViewById<TextView>(R.id.tv_action).onClick {

            // The amount is read when the button is clicked, so a retry from onActivityResult uses
            // whatever is in the field at that moment.
            val money = findViewById<EditText>(R.id.et_money).text.toString()

            if (money.isEmpty())
                myToast("请填写充值金额")
            else {

                try {
                    val moneyF = money.toDouble()
                    // Any way of writing zero, such as "0" or "0.00", parses to 0.0 and is
                    // rejected here. Only exact zero is caught, so "0.001" still goes through.
                    if (moneyF == 0.0)
                        myToast("充值金额不能为0")
                    else {
                        // The dialog gets the amount to display and reports the chosen channel as
                        // a string code; onResult converts that code to Int for pay().
                        PayDialog.show(supportFragmentManager, object : StringCallback {
                                /**
                                 * 选中支付方式;2:支付宝 其他:微信
                                 */
                                override fun onResult(rst: String) {
                                    pay(rst.toInt(), moneyF)
                                }
                            }, moneyF, false)
                    }

                } catch (e: Exception) {
                    myToast("充值金额有误")
                }


            }

        }

    }

    override fun initView() {
        // Registers for the onPay* callbacks below; removePayListener in onDestroy undoes this.
        PayUtil.addPayListener(this)

        findViewById<EditText>(R.id.et_money).filters = arrayOf(NumberInputFilter(Int.MAX_VALUE))


    }

    override fun setContentView(): Int {
        return R.layout.activity_recharge
    }


    /**
     * 支付
     * @param payType 2:支付宝 其他:微信
     * @param money 充值金额
     */
    fun pay(payType: Int, money: Double) {

        // There are two requests in sequence. This one creates an order for the amount, and its id
        // feeds the second request, which returns the PayInfo for the chosen channel.
        defaultScheduler(HttpManager.payCourse(null, payType, 3, null, money))
            .subscribe(
                object : ResultDataSubscriber<Order>(this) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(msg: String?, data: Order?) {


                        // If the order id is missing, an empty string is sent instead of stopping
                        // here.
                        defaultScheduler(HttpManager.pay(data?.id ?: "", payType, 3))
                            .subscribe(object : ResultDataSubscriber<PayInfo>(this@RechargeActivity) {

                                override fun onSuccess(msg: String?, data: PayInfo?) {

                                    // payType 2 goes to Alipay using only orderInfo. Any other
                                    // value, such as the dialog's WeChat code, first sets up
                                    // WeChat through initWeChatPay and then passes the whole
                                    // PayInfo.
                                    if (payType == 2) {

                                        PayUtil.aliPay(
                                            this@RechargeActivity,
                                            data?.orderInfo ?: ""
                                        )
                                    } else {
                                        PayUtil.initWeChatPay(
                                            this@RechargeActivity,
                                            "YOUR_WECHAT_APP_ID"
                                        )

                                        PayUtil.weChatPay(data!!)

                                    }

                                    // The payment result arrives later through PayListener, so the
                                    // loading dialog closes as soon as the request is handed to
                                    // PayUtil.
                                    dismissDialog()
                                }

                                // Toasts are off for this request because its failures are shown
                                // on PayResultActivity instead.
                                override fun isShowToast(): Boolean {
                                    return false
                                }

                                override fun onError(code: Int, msg: String) {
                                    when (code) {
                                        // For an expired session, the failure page opens first,
                                        // with a login-expired message, and only then is the login
                                        // cleared and LoginActivity started.
                                        700, 600 -> {
                                            startActivityForResult<PayResultActivity>(
                                                1,
                                                "type" to PayResultActivity.TYPE_RECHARGE_FAILED,
                                                "msg" to "登录已失效"
                                            )
                                            //重新登录
                                            SPUtils.instance()
                                                .remove("token")
                                                .remove("userId").apply()
                                            (application as JkApplication).exit()
                                            startActivity<LoginActivity>()
                                        }
                                        else -> {
                                            // The subscriber's default error handling runs first,
                                            // then the failure page shows the server message.
                                            super.onError(code, msg)
                                            startActivityForResult<PayResultActivity>(
                                                1,
                                                "type" to PayResultActivity.TYPE_RECHARGE_FAILED,
                                                "msg" to msg
                                            )
                                        }

                                    }
                                    dismissDialog()
                                }
                            })

                        // This runs right after the second request is subscribed, not when it
                        // finishes; the inner callbacks call dismissDialog again.
                        dismissDialog()


                    }


                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            // Same re-login path as the inner request, but with no failure page
                            // because no payment was attempted.
                            700, 600 -> {
                                //重新登录
                                SPUtils.instance()
                                    .remove("token")
                                    .remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                }
            )
    }

    /**
     * 支付成功回调
     */
    override fun onPaySuccess() {

        // Tells listeners to reload the wallet before this screen closes; RESULT_OK lets the
        // caller react to the top-up as well.
        EventBus.getDefault().post(EmptyEvent(Const.EventCode.REFRESH_WALLET))
        startActivity<PayResultActivity>("type" to PayResultActivity.TYPE_RECHARGE_SUC)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 支付失败回调
     * @param msg 失败信息
     */
    override fun onPayError(msg: String?) {
        // Request code 1 routes the failure page's result to onActivityResult, where RESULT_OK
        // means retry.
        startActivityForResult<PayResultActivity>(1, "type" to PayResultActivity.TYPE_RECHARGE_FAILED)
    }

    /**
     * Cancelling keeps the user on this screen with the amount still entered.
     */
    override fun onPayCancel() {//do nothing


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any RESULT_OK triggers the retry. The click fires 500 ms
        // later, reopening the channel dialog and repeating both requests.
        if (resultCode == Activity.RESULT_OK) {
            findViewById<TextView>(R.id.tv_action).postDelayed(object : Runnable {
                override fun run() {
                    findViewById<TextView>(R.id.tv_action).callOnClick()
                }

            }, 500)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both cleanups mirror setup: the listener added in initView and the WeChat setup that
        // pay() may have done.
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }

}
