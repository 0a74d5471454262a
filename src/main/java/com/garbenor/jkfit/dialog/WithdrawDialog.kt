/*
 * A centered dialog asking for a withdrawal amount against the balance passed to show. Only an
 * amount that parses, is above zero and does not exceed the balance reaches the callback.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_withdraw.*

/**
 * 提现金额输入，金额须大于0且不超过余额
 */
class WithdrawDialog : BaseDialogFragment() {
    companion object {
        fun show(fm: FragmentManager, balance: Double, callback: StringCallback) {
            val dialog = WithdrawDialog()
            dialog.arguments = bundleOf("balance" to balance)
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "withdraw")
        }
    }

    var callback: StringCallback? = null

    private val balance by lazy { arguments?.getDouble("balance") ?: 0.0 }

    override fun setContentView(): Int = R.layout.dialog_withdraw

    override fun initView() {
        // Rounded to two places for display; the check below compares against the unrounded
        // balance.
        tv_balance.text = String.format("可提现余额：¥%.2f", balance)
        tv_cancel.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            val content = et_money.text.toString()
            val money = content.toDoubleOrNull()
            // The dialog stays open on a rejected amount.
            when {
                // Checks run in order. With a balance of 50, "" gets the first message, "abc" or
                // "0" the second, "60" the third, and "20" is accepted.
                content.isEmpty() -> myToast("请输入提现金额")
                money == null || money <= 0 -> myToast("请输入正确的提现金额")
                money > balance -> myToast("提现金额不能超过可提现余额")
                else -> {
                    // The typed text is passed as entered, so "20.0" stays "20.0" rather than
                    // becoming a number.
                    callback?.onResult(content)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun setGravity(): Int = Gravity.CENTER
}
