// Stand-in for cn.sinata.xldutils.activity.BaseActivity: the app's base screen, with a loading
// dialog that may be shown and dismissed from any thread, and the soft keyboard helper.
package cn.sinata.xldutils.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.Gravity
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import cn.sinata.xldutils.rxutils.RequestHelper

open class BaseActivity : AppCompatActivity(), RequestHelper {

    private var loadingDialog: Dialog? = null

    override fun requestContext(): Context = this

    /** Shows the modal loading dialog; [canCancel] false keeps it up until [dismissDialog]. */
    fun showDialog(canCancel: Boolean = true) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { showDialog(canCancel) }
            return
        }
        if (isFinishing || isDestroyed) return
        val dialog = loadingDialog ?: createLoadingDialog().also { loadingDialog = it }
        dialog.setCancelable(canCancel)
        if (!dialog.isShowing) dialog.show()
    }

    /** Hides the loading dialog if it is showing; safe to call at any time, from any thread. */
    fun dismissDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { dismissDialog() }
            return
        }
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    fun hideInputMethod() {
        val token = (currentFocus ?: window.decorView).windowToken ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }

    override fun onDestroy() {
        dismissDialog()
        loadingDialog = null
        super.onDestroy()
    }

    private fun createLoadingDialog(): Dialog {
        val density = resources.displayMetrics.density
        val pad = (20 * density).toInt()
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 8 * density
            }
            addView(ProgressBar(this@BaseActivity))
        }
        return Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(box)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCanceledOnTouchOutside(false)
        }
    }
}
