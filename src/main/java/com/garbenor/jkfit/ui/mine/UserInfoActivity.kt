/*
 * Shows the profile passed in the launching intent under "user" and lets each field be edited
 * through its own dialog. Every edit goes through updateInfo, which sends only the changed field
 * to HttpManager.updateInfo and leaves the other arguments null. The shared userInfo object is
 * also updated locally, so dialogs opened later start from the last entered name, height, weight
 * or waistline. A new avatar comes from a photo picker started for result, then goes through a
 * compressed upload; the value that upload returns is both shown and sent as the avatar.
 */
package com.garbenor.jkfit.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.ChooseBirthDialog
import com.garbenor.jkfit.dialog.ChooseWeightDialog
import com.garbenor.jkfit.dialog.InputHeightDialog
import com.garbenor.jkfit.dialog.InputNameDialog
import com.garbenor.jkfit.dialog.SingleWheelDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.UserInfo
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.extention.uploadWithCompress
import com.garbenor.jkfit.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_user_info.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class UserInfoActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_user_info
    }

    /**
     * Read once, on first access. If the extra is missing, this is null: initView then fills
     * nothing and the dialogs start empty.
     */
    val userInfo:UserInfo? by lazy {
        intent.getParcelableExtra<UserInfo>("user")
    }

    override fun initClick() {
        iv_avatar.setOnClickListener {
            // onActivityResult does not check request code 1, so any OK result that carries data
            // is treated as a picked photo.
            startActivityForResult<SelectPhotoDialog>(1)
        }
        tv_name.clickDelay {
            InputNameDialog.show(supportFragmentManager,userInfo?.name?:"", StringCallback{
                updateInfo(name = it)
            })
        }
        tv_sex.clickDelay {
            SingleWheelDialog.show(supportFragmentManager, null, null, StringCallback {
                tv_sex.text =it
                // Any choice other than "男" sends gender 2. The label changes before the request,
                // so it stays changed even if the update fails.
                if (it=="男")updateInfo(gender = 1) else updateInfo(gender = 2)
            })
        }
        tv_birth.clickDelay {
            ChooseBirthDialog().apply {
                setCallback(object :ChooseBirthDialog.Callback{
                    override fun onOk(s: String) {
                        this@UserInfoActivity.tv_birth.text = s
                        // The dialog returns dot-separated dates and the request uses dashes, for
                        // example "1990.05.01" becomes "1990-05-01". initView reverses this for
                        // display.
                        updateInfo(birthday = s.replace(".","-"))
                    }
                })
            }.show(supportFragmentManager,"birth")
        }
        tv_height.clickDelay {
            InputHeightDialog.show(supportFragmentManager,userInfo?.height?:"","身高", StringCallback {
                tv_height.text = "${it}cm"
                // A decimal height such as 170.5 is sent as its whole part.
                updateInfo(height = it.toDouble().toInt())
                // The typed string is kept as it is, so "170.5" is stored locally while 170 was
                // sent.
                userInfo?.height = it
            })
        }
        tv_weight.clickDelay {
            // A blank stored weight is passed as null rather than as an empty string.
            ChooseWeightDialog.show(supportFragmentManager,"设置体重",userInfo?.unitName?:"",userInfo?.weight?.takeIf { it.isNotEmpty() },StringCallback{
                tv_weight.text = "${it}${userInfo?.unitName}"
                userInfo?.weight = it
                // Weight is sent with its decimals.
                updateInfo(weight = it.toDouble())
            },"保存")
        }
        tv_waistline.clickDelay {
            InputHeightDialog.show(supportFragmentManager,userInfo?.waistline?:"","腰围", StringCallback {
                tv_waistline.text = "${it}cm"
                userInfo?.waistline = it
                // As with height, only the whole part is sent, for example "80.9" sends 80.
                updateInfo(waistline = it.toDouble().toInt())
            })
        }
    }

    override fun initView() {
        userInfo?.apply {
            iv_avatar.setImageURI(headImg)
            tv_name.text = name
            tv_sex.text = when(gender){
                "1"->"男"
                "2"->"女"
                else->""
            }
            tv_birth.text = birthday.replace("-",".")
            // A value of zero counts as unset, so the label keeps its layout default.
            if (!weight.isNullOrEmpty()&&weight.toDouble()!=0.0)tv_weight.text = "${weight}${unitName}"
            if (!height.isNullOrEmpty()&&height.toDouble()!=0.0)tv_height.text = "${height}cm"
            if (!waistline.isNullOrEmpty()&&waistline.toDouble()!=0.0)tv_waistline.text = "${waistline}cm"
        }
    }

    private fun updateInfo(avatar:String?=null,name: String? = null, gender: Int? = null, birthday: String? = null, weight: Double? = null, height: Int? = null, waistline: Int? = null){
        // The arguments are passed in the order weight, waistline, height, avatar, which differs
        // from this method's own parameter order.
        HttpManager.updateInfo(name,gender,birthday,weight,waistline,height,avatar).defaultScheduler().subscribe(object :ResultDataSubscriber<Any>(this){
            override fun onSuccess(msg: String?, data: Any?) {
                myToast("修改成功")
                // Posted after every successful field update, including avatar changes.
                EventBus.getDefault().post(EmptyEvent(Const.EventCode.USER_INFO_CHANGED))
                // Only the name is applied to the views here. The other fields set their labels
                // before the request is sent.
                if (!name.isNullOrEmpty()){
                    tv_name.text = name
                    userInfo?.name = name
                }
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                when(code){
                    // session no longer valid: clear login data and go back to login
                    700,600->{
                        // Clears the stored token and userId before the application exits and
                        // LoginActivity starts.
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    }
                    else->{
                        super.onError(code, msg)

                    }
                }
                // The dialog is dismissed on the error path as well as on success.
                dismissDialog()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== Activity.RESULT_OK&&data!=null){
            // The !! throws if an OK result arrives without a "path" extra.
            val path = data.getStringExtra("path")!!
            path.uploadWithCompress(this,StringCallback{
                iv_avatar.setImageURI(it)
                updateInfo(avatar = it)
            })
        }
    }
}
