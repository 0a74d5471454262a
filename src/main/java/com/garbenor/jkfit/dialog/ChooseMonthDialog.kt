/*
 * Shows a bottom-anchored dialog for picking a year and month, and reports the pick as one string
 * through StringCallback. The year list covers the current year and the three before it. onCreate
 * sets the frameless style, and onActivityCreated stretches the window across the full width.
 * onViewCreated fills wv_1 with years, then fills wv_2 with months, and refills the months each
 * time wv_1 changes. setCallback must be called before the confirm tap, or the result is dropped.
 */
package com.garbenor.jkfit.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_month.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ChooseMonthDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_month, container, false)
    }

    private var callback: StringCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    /**
     * dialog宽度铺满，从底部弹出
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only after the dialog is created, which is why width and gravity are
        // set here rather than in onCreate.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * Years are stored ascending, so the last index is always the current year, and setMonth
     * relies on that.
     */
    private val years = ArrayList<Int>()

    private val months = ArrayList<Int>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setYear()
        // Passing true selects the last month, which is the current month, on first open.
        setMonth(true)
        wv_1.setOnWheelViewListener { _, _ ->
            setMonth(false)
        }
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_action.setOnClickListener {
            // The result is the year text, then 年, then the zero-padded month, then 月.
            callback?.onResult("${wv_1.seletedItem}年${wv_2.seletedItem}月")
            dismiss()
        }
    }

    /**
     * 可选[今年和前3年] & [默认今年]
     */
    private fun setYear() {
        val year = Calendar.getInstance()[Calendar.YEAR]
        // For a current year Y this adds Y-3 through Y, which is four entries.
        years.addAll((year - 3)..year)
        wv_1.setItems(years.map { it.toString() })
        wv_1.setSeletion(years.lastIndex)
    }

    /**
     * 根据当前选中的年来动态设置月份
     */
    private fun setMonth(isFirst: Boolean) {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        val month = Calendar.getInstance()[Calendar.MONTH] + 1
        // Only the current year is capped, at the current month; for example, in month 5 it offers
        // 01 to 05, while earlier years get all 12 months.
        var monthEnd = if (wv_1.seletedIndex != years.lastIndex) {
            12
        } else {
            month
        }
        // Clearing first keeps repeated year changes from appending duplicate months.
        months.clear()
        months.addAll(1..monthEnd)
        wv_2.setItems(months.map { String.format("%02d", it) })
        wv_2.setSeletion(if (isFirst) months.lastIndex else 0)
    }

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }
}
