// Stand-in for top.zibin.luban.Luban: compresses an image off the main thread into a new JPEG in
// the target directory (decoded at a reduced size, re-encoded). Files under ignoreBy KB, and
// files the filter turns down, are copied there unchanged, so the result is always a new file.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException

class Luban private constructor(builder: Builder) {
    private val file = requireNotNull(builder.file) { "load(file) before launch()" }
    private val ignoreBy = builder.ignoreBy
    private val targetDir = builder.targetDir ?: builder.context.cacheDir.absolutePath
    private val filter = builder.filter
    private val listener = builder.listener
    private val main = Handler(Looper.getMainLooper())

    private fun launch() {
        if (Looper.myLooper() == Looper.getMainLooper()) listener?.onStart() else main.post { listener?.onStart() }
        Thread {
            try {
                val result = compress(file)
                main.post { listener?.onSuccess(result) }
            } catch (e: Throwable) {
                main.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compress(source: File): File {
        val dir = File(targetDir).apply { mkdirs() }
        if (source.length() <= ignoreBy * 1024L || filter?.apply(source.path) == false) {
            val copy = File.createTempFile("luban_", "." + source.extension.ifEmpty { "jpg" }, dir)
            source.copyTo(copy, overwrite = true)
            return copy
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not an image: ${source.path}")
        // halve the size until the longer side is at most 1280 px
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("can't decode ${source.path}")
        val out = File.createTempFile("luban_", ".jpg", dir)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return out
    }

    class Builder internal constructor(internal val context: Context) {
        internal var file: File? = null
        internal var ignoreBy = 100
        internal var targetDir: String? = null
        internal var filter: CompressionPredicate? = null
        internal var listener: OnCompressListener? = null

        fun load(file: File): Builder = apply { this.file = file }

        /** Size in KB up to which a file is not compressed. */
        fun ignoreBy(size: Int): Builder = apply { ignoreBy = size }

        fun setTargetDir(targetDir: String): Builder = apply { this.targetDir = targetDir }

        fun filter(filter: CompressionPredicate): Builder = apply { this.filter = filter }

        fun setCompressListener(listener: OnCompressListener): Builder = apply { this.listener = listener }

        /** Starts the work; the listener hears the outcome on the main thread. */
        fun launch() = Luban(this).launch()
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        @JvmStatic
        fun with(context: Context) = Builder(context)
    }
}
