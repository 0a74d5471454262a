/*
 * Shows a centered dialog with one text field, prefilled from the "name" argument, and passes the
 * entered text to a StringCallback. show sets the argument and the callback before showing. The
 * action button answers empty input with a toast; otherwise it calls back and dismisses.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_input_name.*

class InputNameDialog : BaseDialogFragment() {
    companion object {
        fun show(fm: FragmentManager, name: String, callback: StringCallback) {
            val dialog = InputNameDialog()
            dialog.arguments = bundleOf("name" to name)
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "edit")
        }
    }

    // The callback lives only on the instance and not in the arguments, so a recreated dialog has
    // none, and its action button just dismisses.
    var callback: StringCallback? = null

    override fun initView() {
        et_content.setText(arguments?.getString("name"))
        tv_close.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            val name = et_content.text.toString()
            if (name.isEmpty()) {
                myToast("请输入姓名")
            } else {
                callback?.onResult(name)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun setContentView(): Int = R.layout.dialog_input_name

    override fun setGravity(): Int = Gravity.CENTER

}
