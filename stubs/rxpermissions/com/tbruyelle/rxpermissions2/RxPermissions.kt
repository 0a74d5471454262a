// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions: Android's runtime permission check and
// request, the answer as an Observable that emits once on the main thread.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: Activity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Emits true when every permission is granted, after asking the user for the missing ones. */
    fun request(vararg permissions: String): Observable<Boolean> {
        if (permissions.all { isGranted(it) }) return Observable.just(true)
        val host = activity as? ComponentActivity
            ?: return Observable.error(IllegalStateException("RxPermissions needs a ComponentActivity to ask for permissions"))
        return Observable.create { emitter ->
            val key = "rxpermissions#" + counter.incrementAndGet()
            lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
            launcher = host.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
                launcher.unregister()
                emitter.onNext(permissions.all { result[it] == true || isGranted(it) })
                emitter.onComplete()
            }
            launcher.launch(arrayOf(*permissions))
        }
    }

    private companion object {
        val counter = AtomicInteger()
    }
}
