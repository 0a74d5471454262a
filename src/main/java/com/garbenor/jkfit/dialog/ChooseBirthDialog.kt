/*
 * A bottom dialog with three wheels for year, month and day that never offers a date after today.
 * initView fills the years and then the month and day. A year change refills both month and day,
 * and a month change refills the days. OK joins the three selected strings with dots, passes the
 * result to the callback and closes.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import com.garbenor.jkfit.R
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_choose_birth.*

/**
 * 选择出生日期，结果格式为 yyyy.MM.dd
 */
class ChooseBirthDialog : BaseDialogFragment() {
    private var callback: Callback? = null

    // Read once when the dialog is created; the year range and the month and day limits all use
    // it. With current year Y, years runs from Y-100 to Y, which is 101 entries, so Y sits at
    // lastIndex.
    private val today = Calendar.getInstance()

    /**
     * The last hundred years up to this one.
     */
    private val years = ((today[Calendar.YEAR] - 100)..today[Calendar.YEAR]).map { it.toString() }

    override fun setContentView(): Int = R.layout.dialog_choose_birth

    override fun initView() {
        wv_1.setItems(years)
        wv_1.setSeletion(years.indexOf("1990"))
        // Months go first because setDay reads the month wheel.
        setMonth()
        setDay()
        wv_1.setOnWheelViewListener { _, _ ->
            setMonth()
            setDay()
        }
        wv_2.setOnWheelViewListener { _, _ -> setDay() }
        tv_cancel.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            callback?.onOk("${wv_1.seletedItem}.${wv_2.seletedItem}.${wv_3.seletedItem}")
            dismissAllowingStateLoss()
        }
    }

    /**
     * This year offers months up to the current one; the chosen month is kept where it still fits.
     */
    private fun setMonth() {
        val isThisYear = wv_1.seletedIndex == years.lastIndex
        // Calendar months count from 0, so month index 2 gives monthEnd 3 and the items "01" to
        // "03".
        val monthEnd = if (isThisYear) today[Calendar.MONTH] + 1 else 12
        val current = wv_2.seletedIndex
        wv_2.setItems((1..monthEnd).map { String.format("%02d", it) })
        // A selection past the new end moves to the last month: index 10 with monthEnd 3 becomes
        // 2.
        wv_2.setSeletion(minOf(current, monthEnd - 1))
    }

    /**
     * Days of the chosen month (28 to 31), up to today in the current month.
     */
    private fun setDay() {
        val calendar = Calendar.getInstance()
        // Cleared and set to day 1, so getActualMaximum reflects only the chosen year and month,
        // for example 29 for February of a leap year.
        calendar.clear()
        calendar.set(wv_1.seletedItem.toInt(), wv_2.seletedItem.toInt() - 1, 1)
        // Wheel index 0 is January, so it lines up with Calendar.MONTH directly.
        val isThisMonth = wv_1.seletedIndex == years.lastIndex && wv_2.seletedIndex == today[Calendar.MONTH]
        val dayEnd = if (isThisMonth) today[Calendar.DAY_OF_MONTH] else calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val current = wv_3.seletedIndex
        wv_3.setItems((1..dayEnd).map { String.format("%02d", it) })
        wv_3.setSeletion(minOf(current, dayEnd - 1))
    }

    override fun setGravity(): Int = Gravity.BOTTOM

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(s: String)
    }
}
