package com.garbenor.jkfit.utils.cache

import android.content.Context
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.InfoEvent
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Downloads course videos into the app's cache dir ("video-cache") ahead of playing them. Each
 * url posts InfoEvent(PRELOADED, url) from a background thread once its file is there, also when it was
 * cached before; a failed download posts nothing.
 */
class PreloadManager private constructor(context: Context) {
    private val dir = File(context.cacheDir, "video-cache")
    private val executor = Executors.newFixedThreadPool(2)
    /** Plain client: the session token stays with the app's own API. */
    private val client = OkHttpClient()
    /** Running or queued downloads by url. */
    private val tasks = ConcurrentHashMap<String, Future<*>>()

    /**
     * Tasks run in the order they are added; a url already queued is not queued again. A task can
     * end before it is put in the map, so only an unfinished one counts as queued.
     */
    fun addPreloadTask(url: String, position: Int) {
        if (url.isEmpty() || tasks[url]?.isDone == false) return
        tasks[url] = executor.submit {
            try {
                if (fileOf(url).exists() || download(url)) {
                    EventBus.getDefault().post(InfoEvent(Const.EventCode.PRELOADED, url))
                }
            } finally {
                tasks.remove(url)
            }
        }
    }

    /** The cached file's path when the video is cached, else the url itself. */
    fun getPlayUrl(url: String): String {
        val file = fileOf(url)
        return if (file.exists()) file.absolutePath else url
    }

    /** Stops every queued and running download; a partly loaded file is dropped. */
    fun removeAllPreloadTask() {
        tasks.values.forEach { it.cancel(true) }
        tasks.clear()
    }

    private fun download(url: String): Boolean {
        val file = fileOf(url)
        val part = File(dir, file.name + ".part")
        try {
            dir.mkdirs()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) return false
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            if (Thread.currentThread().isInterrupted) return false
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                        }
                    }
                }
            }
            return part.renameTo(file)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            part.delete()
        }
    }

    /** The cache file of a url: the md5 of the url plus the url's extension. */
    private fun fileOf(url: String): File {
        val md5 = MessageDigest.getInstance("MD5").digest(url.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val ext = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
        return File(dir, if (ext.isEmpty()) md5 else "$md5.$ext")
    }

    companion object {
        @Volatile
        private var instance: PreloadManager? = null

        fun getInstance(context: Context): PreloadManager =
            instance ?: synchronized(this) {
                instance ?: PreloadManager(context.applicationContext).also { instance = it }
            }
    }
}
