/*
 * Lets the user enter bank-card details plus a photo of the card front, and submit them. On start
 * it fetches any saved card and prefills the form. Tapping the photo opens a picker with request
 * code 1; the chosen file is compressed and uploaded, and the returned string is stored in
 * cardImg. Submit validates the fields, disables the button and sends the details with cardImg.
 * Error codes 700 and 600 clear the stored token and userId, exit the application and open login.
 */
package com.garbenor.jkfit.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.BankInfo
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.extention.uploadWithCompress
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_bind_card.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class BindCardActivity : TransparentStatusBarActivity() {

    /**
     * Set from the upload result or from the server's saved card; while it is empty, submit is
     * refused.
     */
    var cardImg = ""

    override fun initClick() {
        iv_photo.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(1)
        }

        tv_action.setOnClickListener {
            val name = et_name.text.toString()
            // Checks run in the order name, number, bank, phone, photo, and the first failure
            // shows its toast and returns, so each tap shows at most one message.
            if (name.isEmpty()) {
                myToast("请输入开户名")
                return@setOnClickListener
            }
            val num = et_num.text.toString()
            if (num.isEmpty()) {
                myToast("请输入卡号")
                return@setOnClickListener
            }
            val bank = et_bank.text.toString()
            if (bank.isEmpty()) {
                myToast("请输入开户行")
                return@setOnClickListener
            }
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@setOnClickListener
            }
            if (cardImg.isEmpty()) {
                myToast("请上传银行卡正面照")
                return@setOnClickListener
            }

            // Blocks repeat taps while the request runs; only onError turns the button back on,
            // because success finishes the activity.
            tv_action.isEnabled = false
            HttpManager.updateBankCard(name, phone, num, bank, cardImg).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun onSuccess(msg: String?, data: Any?) {
                    myToast("绑定成功")
                    finish()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // Codes 700 and 600 go to login instead of the default error handling, and
                    // getData handles them the same way.
                    if (code == 700 || code == 600) {
                        tv_action.isEnabled = true
                        // Both keys are removed in one edit and applied before exit, so login
                        // opens without the old session values.
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        tv_action.isEnabled = true
                    }
                    dismissDialog()
                }
            })
        }
    }

    override fun initView() {
        getData()
    }


    private fun getData() {
        HttpManager.getBankInfo().defaultScheduler().subscribe(object : ResultDataSubscriber<BankInfo>(this) {
            override fun onSuccess(msg: String?, data: BankInfo?) {
                // With null data, isNullOrEmpty is true and this branch is skipped, so the !!
                // below only runs on a non-null result that has a card number.
                if (!data?.bankCard.isNullOrEmpty()) {
                    et_name.setText(data!!.accountName)
                    et_num.setText(data.bankCard)
                    et_bank.setText(data.bankName)
                    et_phone.setText(data.bankPhone)

                    // Keeps the server's image string, so resubmitting without a new photo still
                    // passes the photo check.
                    cardImg = data.bankCardImg
                    iv_photo.setImageURI(cardImg)
                }

                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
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
        // Any OK result with data is handled without checking requestCode; this activity only
        // starts request 1.
        if (resultCode == Activity.RESULT_OK && null != data) {
            // The !! throws if the result has no "path" extra.
            val path = data.getStringExtra("path")!!

            path.uploadWithCompress(this, object : StringCallback {
                override fun onResult(rst: String) {
                    // cardImg changes only when the upload calls back, so a submit before then
                    // sends the earlier value.
                    cardImg = rst
                    iv_photo.setImageURI(rst)
                }
            })
        }
    }

    override fun setContentView() = R.layout.activity_bind_card
}
