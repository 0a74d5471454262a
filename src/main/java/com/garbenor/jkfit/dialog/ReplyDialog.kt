/*
 * Collects one line of reply text in a bottom dialog whose field hint is the name given to show.
 * The keyboard's send or enter action hands the non-empty text to callback and closes the dialog.
 * Half a second after setup, a posted task focuses the field and asks for the soft keyboard, so
 * the keyboard opens without a tap.
 */
package com.garbenor.jkfit.dialog

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback

/**
 * 回复对话框
 */
class ReplyDialog :BaseDialogFragment(){
    var callback: StringCallback? = null

    override fun setContentView(): Int {
        return R.layout.dialog_reply
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun initView() {
        // The hint comes from the "name" argument. It is null, so no hint shows, when there are no
        // arguments.
        requireView().findViewById<EditText>(R.id.et_content).hint= arguments?.getString("name")
        requireView().findViewById<EditText>(R.id.et_content)
            .setOnEditorActionListener { _, actionId, event ->
                val content = requireView().findViewById<EditText>(R.id.et_content).text.toString()
                // A null event (the IME's Send button) counts as key-down. Only a send or enter
                // action on key-down submits, so the key-up half of the same press is ignored.
                if ((actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL)
                    && (event?.action ?: KeyEvent.ACTION_DOWN) == KeyEvent.ACTION_DOWN) {
                    // Empty text shows a toast and leaves the dialog open. Text of only spaces is
                    // not empty and is sent.
                    if(content.isEmpty()){
                        myToast("请输入评论内容")
                        return@setOnEditorActionListener false
                    }
                    callback?.onResult(content)
                    dismissAllowingStateLoss()
                    // Returns false even after sending, so the event is not reported as consumed.
                    return@setOnEditorActionListener false
                }
                false
            }
        // Runs 500 ms after initView on the field's own message queue.
        requireView().findViewById<EditText>(R.id.et_content).postDelayed({
            // By then the dialog may be gone (sent or closed within the delay): nothing to focus.
            if (view == null) return@postDelayed
            requireView().findViewById<EditText>(R.id.et_content).requestFocus()
            // Both the window's soft-input mode and an explicit showSoftInput request the
            // keyboard.
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(requireView().findViewById<EditText>(R.id.et_content), InputMethodManager.SHOW_IMPLICIT)
        },500)
    }

    companion object{
        /**
         * The callback lives only in the field, while the name goes into the arguments.
         */
        fun show(fm: FragmentManager,name:String,callback: StringCallback){
            val dialog = ReplyDialog()
            dialog.arguments = bundleOf(
                "name" to name
            )
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm,"reply")
        }
    }
}
