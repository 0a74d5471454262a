/*
 * Shows a centered, frameless dialog at 85% of the screen width that displays one image, whose URI
 * comes from the "msg" argument, plus a control that closes it. show stores the URI in the
 * arguments. onViewCreated loads the URI into the SimpleDraweeView and wires the close control.
 * onActivityCreated sizes the window and stops taps outside from closing it.
 */
package com.garbenor.jkfit.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.screenWidth
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.R
import org.jetbrains.anko.wrapContent

class NoticeDialog : DialogFragment() {

    companion object {
        fun show(fm: FragmentManager, msg: String) {
            val dialog = NoticeDialog()
            dialog.arguments = bundleOf("msg" to msg)
            dialog.showAllowingStateLoss(fm, "notice")
        }
    }

    private val msg by lazy { arguments?.getString("msg") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_notice, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val iv_content = requireView().findViewById<SimpleDraweeView>(R.id.iv_content)
        // A missing argument is passed on as an empty string instead of null.
        iv_content.setImageURI(msg ?: "")
        // dismissAllowingStateLoss closes the dialog even after the host's state was saved, though
        // that dismissal is then not recorded in the saved state.
        requireView().findViewById<ImageView>(R.id.tv_ok).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
