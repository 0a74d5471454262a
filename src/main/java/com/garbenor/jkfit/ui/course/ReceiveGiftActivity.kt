/*
 * Lets the user fill in or edit a recipient's name, phone, province, city and street address, then
 * submits them through HttpManager.setAddress. On view setup, getAddress fetches the saved
 * recipient and prefills every field, including the province and city codes. The province and city
 * labels each open a wheel picker filled by HttpManager.getCity. That call takes null for the
 * province list and the chosen provinceId for that province's cities. The three code fields carry
 * state between these callbacks, with an empty string meaning nothing is chosen, and every request
 * handler dismisses the loading dialog on both success and failure.
 */
package com.garbenor.jkfit.ui.course

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.SingleWheelDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.City
import com.garbenor.jkfit.network.entity.ReceiverBean
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_receive_gift.*
import org.jetbrains.anko.startActivity

class ReceiveGiftActivity : TransparentStatusBarActivity() {
    override fun initClick() {
        tv_cancel.setOnClickListener {
            finish()
        }
        tv_province.clickDelay {
            // Passing null, unlike the city lookup below which passes provinceId, yields the list
            // shown in the province picker; clickDelay throttles repeated taps.
            HttpManager.getCity(null).defaultScheduler().subscribe(object : ResultDataSubscriber<List<City>>(this) {
                override fun onSuccess(msg: String?, data: List<City>?) {
                    val strList = arrayListOf<String>()
                    // Only the names reach the wheel, and a null list gives an empty picker rather
                    // than a crash.
                    strList.addAll(data?.map { it.name } ?: arrayListOf())
                    SingleWheelDialog.show(supportFragmentManager, "选择省", strList, object : StringCallback {
                        override fun onResult(rst: String) {
                            // The picked text is mapped back by name. The first City with an equal
                            // name wins, so duplicate names resolve to the earlier entry, and a
                            // name with no match changes nothing.
                            data?.filter { it.name == rst }?.firstOrNull()?.let {
                                tv_province.text = rst
                                // Both fields get the same id: provinceId gates and parameterizes
                                // the city lookup, while provinceCode is what setAddress sends.
                                provinceId = it.id
                                provinceCode = it.id
                                // The city belongs to the old province, so it must be picked again.
                                cityCode = ""
                                tv_city.text = ""
                            }

                        }
                    })
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // codes 700 and 600 force a fresh login
                    if (code == 700 || code == 600) {
                        // Clearing token and userId before exiting means the login screen starts
                        // with no saved session.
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
        tv_city.clickDelay {
            // Without a province the city request would have no parent id, so the user is told to
            // pick a province first and no request is made.
            if (provinceId.isEmpty()) {
                this.myToast("请选择省")
                return@clickDelay
            }

            HttpManager.getCity(provinceId).defaultScheduler().subscribe(object : ResultDataSubscriber<List<City>>(this) {
                override fun onSuccess(msg: String?, data: List<City>?) {
                    val strList = arrayListOf<String>()
                    strList.addAll(data?.map { it.name } ?: arrayListOf())
                    SingleWheelDialog.show(supportFragmentManager, "选择城市", strList, object : StringCallback {
                        override fun onResult(rst: String) {
                            data?.filter { it.name == rst }?.firstOrNull()?.let {
                                tv_city.text = rst
                                cityCode = it.id
                            }

                        }
                    })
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
        tv_action.setOnClickListener {
            // Checks run in a fixed order and stop at the first failure with a single toast: name,
            // phone present, phone format, province, city, address; for example, empty name and
            // empty phone together show only the name message.
            val name = et_name.text.toString()
            if (name.isEmpty()) {
                this.myToast("请填写收件人姓名")
                return@setOnClickListener
            }
            val phone = et_phone.text.toString()
            if (phone.isEmpty()) {
                this.myToast("请填写收件人电话")
                return@setOnClickListener
            }
            if (!phone.isValidPhone()) {
                this.myToast("收件人电话有误")
                return@setOnClickListener
            }
            if (provinceCode.isEmpty()) {
                this.myToast("请选择所在省份")
                return@setOnClickListener
            }
            if (cityCode.isEmpty()) {
                this.myToast("请选择所在城市")
                return@setOnClickListener
            }
            val address = et_address.text.toString()
            if (address.isEmpty()) {
                this.myToast("请填写详细地址")
                return@setOnClickListener
            }


            // Province and city names are read from the labels while the codes come from the
            // fields; they match because each picker and the prefill set label and code together.
            HttpManager.setAddress(
                address,
                provinceCode,
                tv_province.text.toString(),
                cityCode,
                tv_city.text.toString(),
                phone, name
            ).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun onSuccess(msg: String?, data: Any?) {
                    this@ReceiveGiftActivity.myToast("提交成功")
                    // The screen closes only after the server accepts the address; on error it
                    // stays open with the input intact.
                    finish()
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

    }

    /**
     * An empty string marks "not selected", which the city click and the submit checks rely on.
     */
    private var provinceId = ""
    private var provinceCode = ""
    private var cityCode = ""
    override fun initView() {
        getAddress()
    }

    private fun getAddress() {
        HttpManager.getAddress().defaultScheduler().subscribe(object : ResultDataSubscriber<ReceiverBean>(this) {
            override fun onSuccess(msg: String?, data: ReceiverBean?) {
                val address = data
                // A null response leaves every field at its initial empty state.
                address?.let {
                    et_name.setText(it.recipient)
                    et_phone.setText(it.recipientPhone)
                    tv_province.text = it.province
                    provinceCode = it.provinceCode
                    // provinceId is seeded from provinceCode so the city picker works for a
                    // prefilled address without choosing the province again.
                    provinceId = it.provinceCode
                    tv_city.text = it.city
                    cityCode = it.cityCode
                    et_address.setText(it.address)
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

    override fun setContentView(): Int = R.layout.activity_receive_gift

}
