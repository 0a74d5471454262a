/*
 * Shows a bottom-anchored picker for one of twelve zodiac sign names, opened through the companion
 * show. show stores the current sign in the arguments and sets the callback. initView fills wv_1,
 * preselects the stored sign, and on confirm passes the selected name to the callback before
 * dismissing.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_choose_year.*

class ChooseStarDialog : BaseDialogFragment() {
    companion object {
        fun show(fm: FragmentManager, current: String?, callback: StringCallback) {
            val dialog = ChooseStarDialog()
            // The value goes into the arguments so that the lazy current property can read it back
            // when initView runs.
            dialog.arguments = bundleOf("current" to current)
            dialog.callback = callback
            dialog.show(fm, "star")
        }
    }

    var callback: StringCallback? = null

    private val stars = arrayListOf("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
        "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座")

    // This is read once, on first access, and is null when no arguments or no "current" entry
    // exist.
    private val current by lazy { arguments?.getString("current") }

    override fun setContentView(): Int = R.layout.dialog_choose_year

    override fun initView() {
        tv_title.text = "选择星座"
        // The state-loss variant lets the dismiss go through even after the host has saved its
        // state.
        iv_close.setOnClickListener { dismissAllowingStateLoss() }
        wv_1.setItems(stars)
        wv_1.setSeletion(stars.indexOf(current))
        tv_action.setOnClickListener {
            callback?.onResult(wv_1.seletedItem)
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int = Gravity.BOTTOM
}
