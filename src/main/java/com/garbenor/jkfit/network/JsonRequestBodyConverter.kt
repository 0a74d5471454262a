/*
 * Serializes a request value with the given TypeAdapter into an in-memory buffer and wraps the
 * bytes as a JSON request body.
 */
package com.garbenor.jkfit.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.IOException
import java.io.OutputStreamWriter
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

/**
 * Writes a request body as UTF-8 JSON with the factory's Gson.
 */
class JsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        // newJsonWriter applies the Gson instance's settings, such as whether nulls are written.
        val writer = gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8))
        adapter.write(writer, value)
        // Closing flushes the characters held by OutputStreamWriter into the buffer. If the buffer
        // were read before that, the body could be incomplete.
        writer.close()
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
    }

    companion object {
        private val MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8")
    }
}
