/*
 * Shows a centered, frameless message dialog at 85% of the screen width that closes itself after
 * three seconds and reports its dismissal to an optional listener. onCreate sets the style,
 * onActivityCreated sizes and positions the window, and onViewCreated fills in the message and
 * starts the countdown. onDestroyView cancels the timer, and onDismiss forwards each dismissal to
 * the callback set through setDismissCallback.
 */
package com.garbenor.jkfit.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.screenWidth
import com.garbenor.jkfit.R
import org.jetbrains.anko.wrapContent

class MsgDialog : DialogFragment() {
    /**
     * Without a "msg" argument, a fixed default question is shown.
     */
    private val msg by lazy { arguments?.getString("msg") ?: "是否确定取消订单？" }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_msg, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // For example, a 1080-pixel-wide screen gives a 918-pixel-wide window. Because of
        // setCanceledOnTouchOutside(false), a tap outside the dialog does not close it.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_msg).text = msg
        countDownTimer.start()
    }

    // A view gone before the three seconds are up has no dialog left for the timer to close.
    override fun onDestroyView() {
        countDownTimer.cancel()
        super.onDestroyView()
    }

    /**
     * The callback is kept only on the instance, so a dialog recreated from saved state reports
     * its dismissal to nobody.
     */
    private var dismissCallbak: OnDismiss? = null
    // Closes the dialog by itself after three seconds, also when the app went to the background
    // meanwhile (its state already saved).
    private val countDownTimer by lazy {
        object : CountDownTimer(3000L, 1000L) {
            override fun onFinish() {
                dismissAllowingStateLoss()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallbak?.onDismiss()
    }

    fun setDismissCallback(callback: OnDismiss) {
        dismissCallbak = callback
    }

    interface OnDismiss {
        fun onDismiss()
    }
}
