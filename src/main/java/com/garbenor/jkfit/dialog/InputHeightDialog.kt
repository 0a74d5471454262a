/*
 * Shows a centered dialog for entering one number, titled with a keyword, and passes the typed
 * text to a StringCallback once it parses as a non-zero number. show fills in the arguments and
 * the callback, and initView reads those arguments to set the title and prefill the field. The
 * action button checks the input before calling back and dismissing.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_input_height.*

class InputHeightDialog : BaseDialogFragment() {
    companion object {
        /**
         * The callback is set on the instance, not stored in the arguments bundle, so only the
         * value and keyword survive a recreate.
         */
        fun show(fm: FragmentManager, value: String, keyWords: String, callback: StringCallback) {
            val dialog = InputHeightDialog()
            dialog.arguments = bundleOf("name" to value, "keyWords" to keyWords)
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "edit")
        }
    }

    var callback: StringCallback? = null
    // Falls back to a fixed keyword when the arguments or the key are missing.
    private val keyWords by lazy { arguments?.getString("keyWords") ?: "身高" }

    override fun initView() {
        tv_title.text = "设置$keyWords"
        val value = arguments?.getString("name")
        // A stored zero such as "0.0" leaves the field empty instead of prefilling it.
        if (!value.isNullOrEmpty() && value.toDouble() != 0.0) {
            et_content.setText(value)
        }
        tv_close.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.setOnClickListener {
            val content = et_content.text.toString()
            if (content.isEmpty()) {
                myToast("请输入$keyWords")
            } else {
                try {
                    if (content.toDouble() == 0.0) {
                        myToast("请输入正确的$keyWords")
                    } else {
                        callback?.onResult(content)
                        dismissAllowingStateLoss()
                    }
                } catch (e: Exception) {
                    myToast("请输入正确的$keyWords")
                }
            }
        }
    }

    override fun setContentView(): Int = R.layout.dialog_input_height

    override fun setGravity(): Int = Gravity.CENTER

}
