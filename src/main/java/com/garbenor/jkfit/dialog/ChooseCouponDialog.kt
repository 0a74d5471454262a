/*
 * A bottom dialog listing the coupons from its arguments and marking each one usable or not
 * against "money". The user can pick at most one usable coupon. OK hands the chosen coupon id to
 * the callback.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.entity.Coupon
import com.garbenor.jkfit.ui.home.adapter.CouponAdapter
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_choose_coupon.*

/**
 * 选择优惠券：arguments "list" 优惠券，"checked" 已选券 id，"money" 待付金额
 */
class ChooseCouponDialog : BaseDialogFragment() {
    private var callback: StringCallback? = null

    // Falls back to an empty list when "list" is missing or not an ArrayList.
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private val list by lazy { arguments?.get("list") as? ArrayList<Coupon> ?: arrayListOf() }

    // A missing "money" reads as 0.0. A coupon threshold that does not parse also counts as 0.0,
    // so such a coupon is usable at any price of zero or more.
    private val money by lazy { arguments?.getDouble("money") ?: 0.0 }

    override fun setContentView(): Int = R.layout.dialog_choose_coupon

    override fun initView() {
        // A coupon is usable when the price reaches its threshold, e.g. "满100.00可用" needs 100.
        list.forEach { it.useful = (it.money.toDoubleOrNull() ?: 0.0) <= money }
        // The adapter starts from the caller's choice, where "" means none.
        val adapter = CouponAdapter(list, true)
        adapter.checked = arguments?.getString("checked") ?: ""
        adapter.setOnItemClickListener { _, position ->
            val coupon = list[position]
            if (!coupon.useful) {
                // Only usable coupons can become checked through a tap.
                myToast("未满足使用条件")
            } else {
                // Tapping the chosen coupon again clears the choice.
                adapter.checked = if (adapter.checked == coupon.id) "" else coupon.id
                adapter.notifyDataSetChanged()
            }
        }
        rv_coupon.layoutManager = LinearLayoutManager(requireContext())
        rv_coupon.adapter = adapter
        tv_cancel.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            // "" means no coupon.
            callback?.onResult(adapter.checked)
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int = Gravity.BOTTOM

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }
}
