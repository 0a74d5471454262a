/*
 * A bottom dialog with one wheel. show puts the title and items into arguments, initView reads
 * them with gender defaults, and OK passes the selected item's text to the callback.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_single_wheel.*

/**
 * 单列滚轮选择，未给标题和选项时选择性别
 */
class SingleWheelDialog : BaseDialogFragment() {
    companion object {
        fun show(fm: FragmentManager, title: String?, items: ArrayList<String>?, callback: StringCallback) {
            val dialog = SingleWheelDialog()
            // A null title or items still goes into the bundle; the getters then return null,
            // which triggers the gender defaults below.
            dialog.arguments = bundleOf("title" to title, "items" to items)
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "wheel")
        }
    }

    var callback: StringCallback? = null

    override fun setContentView(): Int = R.layout.dialog_single_wheel

    override fun initView() {
        tv_title.text = arguments?.getString("title") ?: "选择性别"
        // An empty list is used as given, not replaced by the defaults.
        val items = arguments?.getStringArrayList("items") ?: arrayListOf("男", "女")
        wv_1.setItems(items)
        // The first item starts selected.
        wv_1.setSeletion(0)
        tv_cancel.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            // The callback receives the shown text; an empty list has nothing to choose.
            if (items.isNotEmpty()) callback?.onResult(wv_1.seletedItem)
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int = Gravity.BOTTOM
}
