/*
 * Scans a QR code with the camera and returns its text to the activity that launched it. start
 * asks for camera permission first. initView registers this class as the scanner's completion
 * listener and sets the hint text. onResume and onPause pass the activity lifecycle to the scanner
 * view. onScannerCompletion puts the decoded text into the result Intent and closes the screen.
 */
package com.garbenor.jkfit.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import androidx.core.content.ContextCompat
import cn.sinata.xldutils.utils.myToast
import com.google.zxing.Result
import com.garbenor.jkfit.R
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zxing.scanner.OnScannerCompletionListener
import com.zxing.scanner.common.Scanner
import kotlinx.android.synthetic.main.scanner_activity.*
import org.jetbrains.anko.startActivityForResult

class ScannerActivity :TransparentStatusBarActivity(), OnScannerCompletionListener {

    override fun setContentView(): Int =R.layout.scanner_activity

    override fun initView() {
        scanner_view.setOnScannerCompletionListener(this)
//        显示提示文字
        scanner_view.setDrawText("将账号二维码放入框内，即可自动识别",true,Scanner.dp2px(this,14f))
//        提示文字颜色
        scanner_view.setDrawTextColor(ContextCompat.getColor(this,R.color.white))
//        提示文字大小
        scanner_view.setDrawTextSize(14)

    }

    override fun initClick() {
    }

    override fun onResume() {
        // The scanner view gets the resume before the activity's own super call, so it starts
        // together with this screen.
        scanner_view.onResume()
        super.onResume()

    }

    override fun onPause() {
        // The scanner view is paused before super.onPause, so it stops as soon as the screen
        // leaves the foreground.
        scanner_view.onPause()
        super.onPause()
    }

    override fun onScannerCompletion(rawResult: Result, barcode: Bitmap?) {
        Log.e("JKLog","扫码结果："+rawResult.text)

        var intent = Intent()
        intent.putExtra("result",rawResult.text)
        // The caller gets RESULT_OK with the text under the key "result" in onActivityResult for
        // request code 1; finish hands control back right after a single scan.
        setResult(Activity.RESULT_OK,intent)
        finish()

    }
    companion object {
        fun start(context: Activity) {
            // The scanner only opens once camera permission is granted, for a result (request code
            // 1). If it is denied, a toast is shown and nothing else happens.
            RxPermissions(context).request(Manifest.permission.CAMERA).subscribe { granted ->
                if (granted)
                    context.startActivityForResult<ScannerActivity>(1)
                else
                    context.myToast("没有相机权限")
            }
        }
    }
}
