package com.garbenor.jkfit

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import cn.sinata.xldutils.utils.SPUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.wechat.WeChatSignIn
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class JkApplication : Application() {
    companion object {
        /**
         * Last known position, filled by initSdk; null while none is known.
         */
        var lat: Double? = null
        var lon: Double? = null
    }

    /**
     * Open activities, in the order they were created, for exit().
     */
    private val activities = ArrayList<Activity>()

    override fun onCreate() {
        super.onCreate()
        SPUtils.init(this)
        // No native code: the Java image pipeline is enough here.
        Fresco.initialize(this, null, null, false)
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * Finishes every open activity; the process stays, so the caller can open login next.
     */
    fun exit() {
        activities.toList().forEach { it.finish() }
    }

    /**
     * What may only start once the user agreed to the terms (SplashActivity.startNext).
     */
    fun initSdk() {
        WeChatSignIn.register(Const.WX_APP_ID)
        // The device's last known position, if location may be read.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            try {
                manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
                        .maxByOrNull { it.time }?.let {
                            lat = it.latitude
                            lon = it.longitude
                        }
            } catch (e: SecurityException) {
            }
        }
    }
}
