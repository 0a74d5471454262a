/*
 * Shows a bottom-anchored picker offering 全部, then the current year and the five before it, each
 * followed by 年. On confirm the selected text goes to callback unchanged, so the caller must set
 * callback before the tap.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_choose_year.*

class ChooseYearDialog : BaseDialogFragment() {
    var callback: StringCallback? = null

    override fun setContentView(): Int = R.layout.dialog_choose_year

    override fun initView() {
        val year = Calendar.getInstance()[Calendar.YEAR]
        val years = ArrayList<String>()
        years.add("全部")
        // The range 0..5 is inclusive, which gives six years and seven items in total.
        for (i in 0..5) {
            years.add((year-i).toString()+"年")
        }
        wv_1.setItems(years)
        // Index 0 preselects 全部.
        wv_1.setSeletion(0)
        iv_close.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            callback?.onResult(wv_1.seletedItem)
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int = Gravity.BOTTOM
}
