package com.garbenor.jkfit.utils.picture

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.File

object FileUtils {
    /** The video's first frame, or null when the file can't be read as a video. Blocks. */
    fun getFirstFrame(videoPath: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            retriever.getFrameAtTime(0)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    /** The file name without its extension, e.g. "clip" for "/a/b/clip.mp4". */
    fun getFileName(path: String): String = File(path).nameWithoutExtension
}
