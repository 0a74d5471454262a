/*
 * Shows a bottom payment picker and reports the chosen method to a caller-supplied callback as a
 * code string. The companion show puts the price and the balance switch into the arguments,
 * attaches the callback and displays the dialog. initView then either hides the balance option or
 * starts a wallet request whose answer fills balance and the balance label. The pay button checks
 * balance against price only once a balance has arrived, maps the checked radio button to a code,
 * passes it on and dismisses.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.WalletBean
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.interfaces.StringCallback
import org.jetbrains.anko.startActivity

/**
 * 支付对话框
 */
class PayDialog : BaseDialogFragment() {

    /**
     * Read from the arguments on first use. A missing bundle, a missing key or a stored null all
     * give 0.0, so with no price the balance check below can only stop a negative balance.
     */
    private val price by lazy {
        arguments?.getDouble("price", 0.0)?:0.0
    }

    /**
     * Defaults to true when there are no arguments, so the balance option shows and a wallet
     * request is made.
     */
    private val enableBalance by lazy {
        arguments?.getBoolean("enableBalance",true)?:true
    }

    var callback: StringCallback? = null

    /**
     * Stays null until the wallet request succeeds with a balance. While it is null, the pay
     * button does no balance check.
     */
    private var balance:Double ?= null

    override fun setContentView(): Int {
        return R.layout.dialog_pay
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun initView() {
        // With the balance option turned off it is hidden and no request is sent, so balance stays
        // null.
        if(!enableBalance){
            requireView().findViewById<RadioButton>(R.id.tv_balance).gone()
        }else{
            getBalance()
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Checks only when the balance option is checked and a balance is known. For example,
            // balance 30.0 and price 45.0 shows the toast and keeps the dialog open. A tap before
            // the request answers goes straight through.
            if(requireView().findViewById<RadioButton>(R.id.tv_balance).isChecked&&balance!=null){
                if(balance!! < price){
                    myToast("余额不足")
                    return@setOnClickListener
                }
            }
            // tv_wx gives "1", tv_ali gives "2", and both tv_balance and the no-selection id (-1)
            // fall to "3".
            callback?.onResult(when(requireView().findViewById<RadioGroup>(R.id.rg_pay).checkedRadioButtonId){
                R.id.tv_ali ->{
                    "2"
                }
                R.id.tv_wx -> {
                    "1"
                }
                R.id.tv_balance ->{
                    "3"
                }
                else -> "3"
            })
            dismissAllowingStateLoss()
        }
    }

    companion object{
        /**
         * A null price is stored in the bundle as null and read back as 0.0 by the price field.
         * The callback is kept only in the field, not in the arguments.
         */
        fun show(fm: FragmentManager,callback: StringCallback,price:Double?=null,enableBalance:Boolean=true){
            val dialog = PayDialog()
            dialog.arguments = bundleOf(
                "price" to price,"enableBalance" to enableBalance
            )
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm,"pay")
        }
    }

    private fun getBalance() {
        val observable = HttpManager.wallet(1, size = 1)
        // The host must be a BaseActivity, or this cast throws ClassCastException. The activity is
        // also the one sent to the login screen on a session error.
        val activity = requireActivity() as BaseActivity
        observable.defaultScheduler()
            .subscribe(object : ResultDataSubscriber<WalletBean>(activity){
                // Suppresses the subscriber's own toast for this request.
                override fun isShowToast(): Boolean {
                    return false
                }

                override fun onSuccess(msg: String?, data: WalletBean?) {
                    val wallet = data
                    balance = wallet?.balance
                    // Balance 12.5 gives "余额（¥12.50）". Red runs from index 2, the opening
                    // full-width parenthesis, to the end, so only the bracketed amount is
                    // coloured. A dialog closed before the answer came has no view left to show it.
                    if(balance != null && view != null){
                        val content = String.format("余额（¥%.2f）",balance)
                        requireView().findViewById<RadioButton>(R.id.tv_balance).text = SpanBuilder(content)
                            .color(requireContext(), 2,content.length, R.color.colorRed)
                            .build()
                    }
                    // Called after both success and error.
                    activity.dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    // Codes 700 and 600 remove token and userId from preferences, exit through
                    // JkApplication and open LoginActivity. All other codes get the subscriber's
                    // default handling.
                    if(code == 700||code == 600){
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity.application as JkApplication).exit()
                        activity.startActivity<LoginActivity>()
                    }else{
                        super.onError(code, msg)
                    }
                    activity.dismissDialog()
                }
            })
    }
}
