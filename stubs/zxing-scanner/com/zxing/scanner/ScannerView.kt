// Stand-in for com.zxing.scanner.ScannerView. The camera is a device this stand-in doesn't drive:
// the view draws the scan frame and hint text, and decode(bitmap) reads a QR code from a picture
// with zxing's QRCodeReader and hands it to the listener, as a camera frame would.
package com.zxing.scanner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class ScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var listener: OnScannerCompletionListener? = null
    private var drawText: String? = null
    private var textBelow = true
    private var textMargin = 0
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#19C979")
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
    }

    init {
        setBackgroundColor(Color.parseColor("#99000000"))
    }

    fun setOnScannerCompletionListener(listener: OnScannerCompletionListener) {
        this.listener = listener
    }

    /** Hint text below (or above) the frame, [margin] px away from it. */
    fun setDrawText(text: String, isBottom: Boolean, margin: Int) {
        drawText = text
        textBelow = isBottom
        textMargin = margin
        invalidate()
    }

    fun setDrawTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }

    /** Text size in sp. */
    fun setDrawTextSize(size: Int) {
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size.toFloat(), resources.displayMetrics)
        invalidate()
    }

    /** The camera would start here; there is none. */
    fun onResume() {}

    /** The camera would stop here. */
    fun onPause() {}

    /**
     * Reads a QR code from [bitmap]. On success the listener gets the result with the picture and
     * true is returned; false when there is no readable code.
     */
    fun decode(bitmap: Bitmap): Boolean {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val result = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        } catch (e: ReaderException) {
            return false
        }
        listener?.onScannerCompletion(result, bitmap)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val side = minOf(width, height) * 0.65f
        val left = (width - side) / 2
        val top = (height - side) / 2
        canvas.drawRect(left, top, left + side, top + side, framePaint)
        drawText?.let {
            val y = if (textBelow) top + side + textMargin - textPaint.ascent() else top - textMargin - textPaint.descent()
            canvas.drawText(it, width / 2f, y, textPaint)
        }
    }
}
