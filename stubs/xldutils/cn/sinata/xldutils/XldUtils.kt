// Stand-in for the top-level helpers of cn.sinata.xldutils (a private library that can't be had),
// written from the app's calls: schedulers, visibility shortcuts, dialing and debug logging.
package cn.sinata.xldutils

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Work on the io scheduler, results on the Android main thread. */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("defaultSchedulerOf")
fun <T> defaultScheduler(flowable: Flowable<T>): Flowable<T> = flowable.defaultScheduler()

fun View.gone() {
    visibility = View.GONE
}

fun gone(vararg views: View) = views.forEach { it.gone() }

fun View.visible() {
    visibility = View.VISIBLE
}

fun visible(vararg views: View) = views.forEach { it.visible() }

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Opens the dialer with [phone] filled in; nothing is called without the user. */
fun callPhone(fragment: Fragment, phone: String?) {
    fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}")))
}

/** Debug log, tagged with the caller's class name. */
fun sysErr(tag: Any, msg: String) {
    Log.d(tag.javaClass.simpleName, msg)
}
