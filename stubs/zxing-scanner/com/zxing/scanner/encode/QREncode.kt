// Stand-in for com.zxing.scanner.encode.QREncode: draws a QR code of the contents with zxing core.
package com.zxing.scanner.encode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

class QREncode private constructor(private val contents: String?, private val size: Int, private val margin: Int) {

    /** A size x size black-on-white QR bitmap, or null without contents or when encoding fails. */
    fun encodeAsBitmap(): Bitmap? {
        if (contents.isNullOrEmpty()) return null
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to margin)
        val matrix = try {
            QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints)
        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        }
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context?) {
        private var contents: String? = null
        private var size = 400
        private var margin = 4

        fun setMargin(margin: Int) = apply { this.margin = margin }

        fun setContents(contents: String?) = apply { this.contents = contents }

        /** Width and height in px. */
        fun setSize(size: Int) = apply { this.size = size }

        fun build() = QREncode(contents, size, margin)
    }
}
