package com.garbenor.jkfit.network

import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.utils.Const
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit with the app's converter and an RxJava2 adapter. The base url is the system property
 * "jkfit.baseUrl" when set, else Apis.BASE_URL; the instance is rebuilt when that url changes.
 */
object RRetrofit {
    private var retrofit: Retrofit? = null

    /**
     * The token is read from SPUtils on every request, so a login or logout takes effect at once.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = SPUtils.instance().getString(Const.User.TOKEN)
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }
            .build()
    }

    fun baseUrl(): String = System.getProperty("jkfit.baseUrl") ?: Apis.BASE_URL

    @Synchronized
    fun instance(): Retrofit {
        val url = baseUrl()
        retrofit?.let { if (it.baseUrl().toString() == url) return it }
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(JsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .also { retrofit = it }
    }
}
