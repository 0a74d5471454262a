// Stand-in for com.ypx.imagepicker.utils.PBitmapUtils: the picker's working directory.
package com.ypx.imagepicker.utils

import android.content.Context
import java.io.File

object PBitmapUtils {
    /** An existing, writable directory of the app. */
    @JvmStatic
    fun getPickerFileDirectory(context: Context): File =
        File(context.filesDir, "ImagePicker").apply { mkdirs() }
}
