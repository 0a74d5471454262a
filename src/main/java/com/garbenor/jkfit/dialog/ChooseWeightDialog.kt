/*
 * Shows a bottom-anchored picker for a decimal value, with wv_1 holding the whole part and wv_2
 * holding two fraction digits. show puts the title, unit, current value and optional confirm text
 * into the arguments. initView reads these, picks the upper bound from the unit, and splits
 * current at its dot to preselect both columns. On confirm the two selections are joined with a
 * dot and sent to the callback.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_choose_weight.*

class ChooseWeightDialog : BaseDialogFragment() {
    companion object {
        fun show(fm: FragmentManager, title: String, unit: String, current: String?, callback: StringCallback, ok: String? = null) {
            val dialog = ChooseWeightDialog()
            // ok may be null here; the lazy ok property then falls back to 确认.
            dialog.arguments = bundleOf("title" to title, "current" to current, "unit" to unit, "ok" to ok)
            dialog.callback = callback
            dialog.show(fm, "weight")
        }
    }

    var callback: StringCallback? = null

    private var current = ""

    private val unit by lazy { arguments?.getString("unit") ?: "斤" }

    private val ok by lazy { arguments?.getString("ok") ?: "确认" }

    private var max = 300

    override fun setContentView(): Int = R.layout.dialog_choose_weight

    override fun initView() {
        /**
         * current格式为 整数.小数
         * 单位不是公斤时, 最大可选值为600
         */
        current = arguments?.getString("current") ?: "40.0"
        // 值为0时按单位取默认值
        if (current.toDouble() == 0.0) current = if (unit == "公斤") "60.0" else "120.0"
        // Only 公斤 keeps the bound of 300, so the default unit 斤 gives a range of 0 to 600.
        max = if (unit != "公斤") 600 else max
        tv_title.text = arguments?.getString("title")
        tv_action.text = ok

        // 根据 current 初始化
        val integers = (0..max).map {
            String.format("%d", it)
        }
        wv_1.setItems(integers)
        // For "65.5" this yields "65".
        val beforeDot = current.substring(0, current.indexOf("."))
        val integerIndex = integers.indexOf(beforeDot)
        // A value above the range, such as "700.0" when the bound is 600, falls back to index 0.
        wv_1.setSeletion(if (integerIndex >= 0) integerIndex else 0)

        val fractions = (0..99).map {
            String.format("%02d", it)
        }
        wv_2.setItems(fractions)
        val afterDot = current.substring(current.indexOf(".") + 1)
        // The fraction is padded on the right to two digits, so "65.5" selects 50 and "65.25"
        // selects 25.
        val fractionIndex = fractions.indexOf(afterDot.padEnd(2, '0').take(2))
        wv_2.setSeletion(if (fractionIndex >= 0) fractionIndex else 0)

        iv_close.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            // With 65 and 50 selected, the result sent is "65.50".
            callback?.onResult(String.format("%d.%s", wv_1.seletedItem.toInt(), wv_2.seletedItem))
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int = Gravity.BOTTOM
}
