/*
 * Holds two small helpers: one turns text into a QR code bitmap, and the other formats a numeric
 * string to two decimals.
 */
package com.garbenor.jkfit.utils

import android.content.Context
import android.graphics.Bitmap

import com.zxing.scanner.encode.QREncode

import java.math.BigDecimal

/**
 * Encodes content with zero margin and a size setting of 400.
 */
fun getQRcodeImg(context: Context?, content: String?): Bitmap? {
    return QREncode.Builder(context)
            .setMargin(0)
            .setContents(content)
            .setSize(400)
            .build().encodeAsBitmap()
}

/**
 * 格式化成保留两位小数的字符串（四舍五入），空值返回 "0.00"。
 *
 * @param p
 * @return
 */
fun formatDistance(p: String?): String {
    // For example, 3.145 gives 3.15 and 2 gives 2.00. Text that is not a number makes BigDecimal
    // throw NumberFormatException.
    return if (p == null || p.isEmpty()) {
        "0.00"
    } else BigDecimal(p).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
}
