// Stand-in for com.zxing.scanner.OnScannerCompletionListener: told of each decoded code.
package com.zxing.scanner

import android.graphics.Bitmap
import com.google.zxing.Result

interface OnScannerCompletionListener {
    fun onScannerCompletion(rawResult: Result, barcode: Bitmap?)
}
