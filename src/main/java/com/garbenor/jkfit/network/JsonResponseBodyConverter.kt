/*
 * Reads the whole response body into a string and hands it to sysErr. It then parses that string
 * with the Gson adapter into T inside use, which closes the body.
 */
package com.garbenor.jkfit.network

import cn.sinata.xldutils.sysErr
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter

class JsonResponseBodyConverter<T>(private val mGson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(responseBody: ResponseBody): T? {
        val str = responseBody.string()
        sysErr(this, str)
        responseBody.use {
            return adapter.fromJson(str)
        }
    }
}
