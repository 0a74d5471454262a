package com.garbenor.jkfit.utils

import android.content.Context
import android.graphics.Bitmap
import com.garbenor.jkfit.network.RRetrofit
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Uploads files to the server's "upload" path as the multipart part "file". Each call blocks, so
 * run it off the main thread. The result is the stored file's URL, or "-1" on any failure.
 */
class OSSUtil(context: Context) {

    fun uploadSingle(path: String): String {
        val file = File(path)
        if (!file.isFile) return "-1"
        return upload(file.name, RequestBody.create(MediaType.get("application/octet-stream"), file))
    }

    /** Uploads a bitmap (e.g. a video's first frame) as a JPEG named objectName. */
    fun uploadSingle(bitmap: Bitmap?, objectName: String): String {
        if (bitmap == null) return "-1"
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return upload(objectName, RequestBody.create(MediaType.get("image/jpeg"), out.toByteArray()))
    }

    private fun upload(name: String, body: RequestBody): String {
        return try {
            val form = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, body)
                .build()
            val request = Request.Builder().url(RRetrofit.baseUrl() + "upload").post(form).build()
            RRetrofit.client.newCall(request).execute().use { response ->
                val json = JsonParser.parseString(response.body()?.string() ?: "").asJsonObject
                val data = json.get("data")
                if (json.get("code")?.asInt == 200 && data != null && !data.isJsonNull) data.asString else "-1"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "-1"
        }
    }
}
