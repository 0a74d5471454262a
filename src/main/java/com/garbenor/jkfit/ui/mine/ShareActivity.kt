/*
 * Shows the user's invite page and lets a user with no inviter bind one by invite code.
 * getShareInfo loads the server's share info and renders the rules, the invited friends, the
 * current inviter and a QR code of the user's own share link. It shows the binding controls only
 * when the server reports no inviter. A code can come from the launch intent, from typing, or from
 * a scanned QR code. Binding takes two requests: the inviter's name is fetched for a confirm
 * dialog, then the bind call runs, and the share info is reloaded after it succeeds. All three
 * request error handlers treat codes 700 and 600 as a logout: they remove token and userId, call
 * the application's exit() and open LoginActivity.
 */
package com.garbenor.jkfit.ui.mine

import android.Manifest
import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.widget.TipDialog as PermissionTipDialog
import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.TipDialog
import com.garbenor.jkfit.network.Apis
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.ShareInfo
import com.garbenor.jkfit.ui.home.ScannerActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.getQRcodeImg
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_share.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ShareActivity : BaseActivity() {
    /**
     * Holds the invite code from the launch intent's "code" extra. While it is non-empty,
     * getShareInfo either fills the field and submits it, or shows the "already bound" toast if an
     * inviter exists.
     */
    private var code: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        code = intent.getStringExtra("code")
        setContentView(R.layout.activity_share)
        titleBar.leftClick { finish() }
        UltimateBar.with(this)
            .statusDark(true)
            .create().immersionBar()
        titleBar.titleView.text = "好友推广"

        // The auto-bind path in getShareInfo calls tv_bind.callOnClick(). It therefore depends on
        // the response arriving after the click listener below has been attached.
        getShareInfo()

        iv_scan.clickDelay {
            val permission = RxPermissions(this)
            if (permission.isGranted(Manifest.permission.CAMERA)) {
                startActivityForResult<ScannerActivity>(1)
            } else {
                // CAMERA_REFUSE is set when the user cancels the explanation dialog or denies the
                // system prompt. After that, the dialog is never offered again from this screen
                // and only a toast appears. Nothing in this class clears the flag.
                if (SPUtils.instance().getBoolean("CAMERA_REFUSE")) {
                    myToast("没有相机权限")
                } else {
                    // The explanation dialog comes before the system permission request, so the
                    // system prompt appears only after the user taps "去授权".
                    PermissionTipDialog().run {
                        arguments = bundleOf(
                            "msg" to "为了扫描好友二维码，我们需要获取相机访问权限",
                            "ok" to "去授权", "cancel" to "不需要"
                        )
                        setCallback(object : PermissionTipDialog.OnClickCallback {
                            override fun onOk() {
                                permission.request(Manifest.permission.CAMERA)
                                    .subscribe {
                                        if (it) startActivityForResult<ScannerActivity>(1)
                                        else {
                                            SPUtils.instance().put("CAMERA_REFUSE", true).apply()
                                            this@ShareActivity.myToast("没有相机权限")
                                        }
                                    }
                            }

                            override fun onCancel() {
                                SPUtils.instance().put("CAMERA_REFUSE", true).apply()
                            }

                        })
                        show(supportFragmentManager, "camera")
                    }
                }
            }
        }

        tv_bind.clickDelay {
            val inviteCode = et_code.text.toString()
            // Only the length is checked, not the characters. For example, "AB12" is rejected with
            // a toast, while any 6 characters go on to the name lookup.
            if (inviteCode.length != 6) {
                myToast("请填写6位邀请码")
            } else {
                // This first request only resolves the inviter's name for the confirm dialog.
                // Nothing is bound until the user confirms.
                defaultScheduler(HttpManager.getBindingUserName(inviteCode)).subscribe(object : ResultDataSubscriber<String>(this) {
                    override fun onSuccess(msg: String?, data: String?) {
                        val userName = data
                        TipDialog.show(
                            supportFragmentManager,
                            "确认绑定用户“$userName”吗？",
                            object : TipDialog.OnClickCallback {
                                override fun onOk() {

                                    // The bind request reuses the same inviteCode that was looked
                                    // up, so the name confirmed in the dialog belongs to the code
                                    // being bound.
                                    defaultScheduler(HttpManager.binding(inviteCode)).subscribe(object :
                                        ResultDataSubscriber<Any>(this@ShareActivity) {
                                        override fun onSuccess(msg: String?, data: Any?) {
                                            myToast("绑定成功")
                                            // Reloading returns a non-empty inviter after a
                                            // successful bind, which hides the scan, input and
                                            // bind controls; the launch code is used up, so no
                                            // "already bound" toast follows.
                                            code = null
                                            getShareInfo()
                                            dismissDialog()
                                        }

                                        override fun onError(code: Int, msg: String) {
                                            // 700 and 600 lead to the forced logout described
                                            // above. Any other code falls back to the base
                                            // subscriber's handling.
                                            if (code == 700 || code == 600) {
                                                SPUtils.instance().remove("token").remove("userId")
                                                    .apply()
                                                (application as JkApplication).exit()
                                                startActivity<LoginActivity>()
                                            } else {
                                                super.onError(code, msg)
                                            }
                                            dismissDialog()
                                        }
                                    })
                                }

                                // Cancelling leaves the user unbound, and the entered code stays
                                // in the field.
                                override fun onCancel() {

                                }

                            })
                        // Runs as soon as the confirm dialog is shown, not after the user answers
                        // it.
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
            }
        }
    }

    private fun getShareInfo() {
        defaultScheduler(HttpManager.peopleList())
            .subscribe(object : ResultDataSubscriber<ShareInfo>(this) {
                override fun onSuccess(msg: String?, data: ShareInfo?) {
                    tv_rule.text = data?.content
                    tv_my_friend.text =
                        "我邀请的好友：" + if (data?.people.isNullOrEmpty()) "暂未绑定" else data?.people
                    tv_my_invitor.text = data?.invite
                    // The QR code encodes Apis.SHARE_URL followed by the user's own code.
                    // onActivityResult accepts a scan only if it starts with that same prefix.
                    iv_code.setImageBitmap(getQRcodeImg(this@ShareActivity, Apis.SHARE_URL + data?.code))

                    // Binding is only offered when the server reports no inviter (null or empty)
                    if (!data?.invite.isNullOrEmpty()) {
                        gone(iv_scan)
                        gone(tv_bind)
                        gone(et_code)
                        // A launch code arriving when an inviter already exists is only reported.
                        // The field is not filled and no request is made.
                        if (!code.isNullOrEmpty()) myToast("你已经绑定过邀请人")
                    } else {
                        visible(iv_scan)
                        visible(tv_bind)
                        visible(et_code)
                        if (!code.isNullOrEmpty()) {
                            et_code.setText(code)
                            // Submitting through the click handler means the 6-character check and
                            // the confirm dialog still apply to a launch code.
                            tv_bind.callOnClick()
                        }
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan, or one that returns no data, is ignored. The request code is not
        // checked.
        if (resultCode == RESULT_OK && data != null) {
            val result = data.getStringExtra("result") ?: ""
            // The scanned share link ends with the 6-character invite code
            if (result.startsWith(Apis.SHARE_URL)) et_code.setText(result.substring(result.length - 6))
            else myToast("二维码错误")
        }
    }
}
