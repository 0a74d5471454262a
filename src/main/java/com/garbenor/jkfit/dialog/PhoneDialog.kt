/*
 * Shows one phone number, passed in through show, in a bottom dialog. Tapping the number hands it
 * to callPhone with this fragment, then closes the dialog.
 */
package com.garbenor.jkfit.dialog

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.extention.clickDelay

/**
 * 联系电话
 */
class PhoneDialog : BaseDialogFragment(){

    /**
     * Null when there are no arguments or the key is absent; the label is then set to null and
     * shows nothing.
     */
    private val phone by lazy {
        arguments?.getString("phone")
    }

    override fun setContentView(): Int {
        return R.layout.dialog_show_phone
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_phone).text = phone
        // Dismisses right after passing the number on, so the dialog does not wait for the call.
        requireView().findViewById<TextView>(R.id.tv_phone).clickDelay {
            callPhone(this@PhoneDialog,phone)
            dismissAllowingStateLoss()
        }
    }

    companion object{
        /**
         * phone is stored under "phone", the key read above.
         */
        fun show(fm: FragmentManager,phone:String){
            val dialog = PhoneDialog()
            dialog.arguments = bundleOf("phone" to phone)
            // Shown under the tag "phone", allowing state loss.
            dialog.showAllowingStateLoss(fm,"phone")
        }
    }
}
