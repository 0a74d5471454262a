/*
 * Supplies Retrofit with Gson-backed converters. For each requested type it fetches a TypeAdapter
 * from the held Gson and wraps it in a response or request converter. Instances come only from
 * create, and the no-argument create builds a Gson that serializes null fields.
 */
package com.garbenor.jkfit.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 自定义Json解析器
 */
class JsonConverterFactory // 只能内部构造 外面通过 create 获取
private constructor(private val gson: Gson?) : Converter.Factory() {

    // Rejects a null Gson at construction, so the later gson!! calls cannot fail.
    init {
        if (gson == null) throw NullPointerException("gson == null")
    }

    companion object {
        fun create(gson: Gson): JsonConverterFactory {
            return JsonConverterFactory(gson)
        }

        fun create(): JsonConverterFactory {
            val builder = GsonBuilder().serializeNulls()
            return create(builder.create())
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val adapter = gson!!.getAdapter(TypeToken.get(type))
        return JsonResponseBodyConverter(gson, adapter)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        val adapter = gson!!.getAdapter(TypeToken.get(type))
        return JsonRequestBodyConverter(gson, adapter)
    }
}
