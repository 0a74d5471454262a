// Stand-in for the extension helpers of cn.sinata.xldutils.utils: toasts, dialogs, screen size,
// phone check, md5 and date formatting.
package cn.sinata.xldutils.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Short toast, shown from the main thread whatever thread calls. */
fun Context.myToast(msg: String) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }
}

fun Fragment.myToast(msg: String) {
    context?.myToast(msg)
}

/** Shows the dialog even after the host saved its state. */
fun DialogFragment.showAllowingStateLoss(manager: FragmentManager, tag: String) {
    manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
}

/** Screen width in px. */
fun Fragment.screenWidth(): Int = resources.displayMetrics.widthPixels

/** Mainland mobile number: 11 digits, 1 then 3-9. */
fun String.isValidPhone(): Boolean = matches(Regex("1[3-9]\\d{9}"))

/** MD5 in lowercase hex. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

fun toTime(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
