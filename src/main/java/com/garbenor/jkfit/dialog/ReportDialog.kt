/*
 * Collects free-text report content in a centred dialog. Unlike its neighbours it extends
 * DialogFragment directly: onCreate sets a frameless style, onCreateView inflates the layout, and
 * onActivityCreated sizes and centres the window and ignores outside touches. The action button
 * sends non-empty text to callback and dismisses, while cancel only dismisses.
 */
package com.garbenor.jkfit.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.screenWidth
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback
import org.jetbrains.anko.wrapContent

/**
 * 举报对话框
 */
class ReportDialog:DialogFragment(){
    var callback:StringCallback ?= null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_report, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the Dialog is built, or the frameless FadeDialog style
        // is not applied.
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 85% of the screen, truncated; for example, 1080 px gives 918 px. Height wraps
        // the content.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Touches outside do not close it; only the two buttons or back do.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            val content = requireView().findViewById<EditText>(R.id.et_content).text.toString()
            // Empty input shows a toast and keeps the dialog open. Any other text, spaces
            // included, is sent.
            if(content.isEmpty()){
                myToast("请输入内容")
            }else{
                callback?.onResult(content)
                dismiss()
            }
        }
    }

    companion object{
        const val TYPE_DYNAMIC = 1
        const val TYPE_COMMENT = 2
        const val TYPE_REPLY = 3
        /**
         * Takes no arguments, and the callback is held only in the field.
         */
        fun show(fragmentManager: FragmentManager,callback: StringCallback){
            val dialog = ReportDialog()
            dialog.callback = callback
            dialog.showAllowingStateLoss(fragmentManager,"report")
        }
    }
}
