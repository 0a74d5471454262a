/*
 * Lists use-guide questions and answers fetched with useGuide, optionally filtered by a title
 * keyword. The first load from initView sends no keyword, and each search tap fetches again and
 * replaces the whole list. list is the same instance handed to GuideAdapter, so it is refilled in
 * place and then notified. Error codes 600 and 700 remove the saved login and open LoginActivity;
 * other errors go to the base handling with its toast turned on.
 */
package com.garbenor.jkfit.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Guide
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.ui.mine.adapter.GuideAdapter
import com.garbenor.jkfit.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_use_guide.*
import org.jetbrains.anko.startActivity

/**
 * 使用指南：问题与解答，可按标题搜索
 */
class UseGuideActivity : TransparentStatusBarActivity() {

    /**
     * Null means unfiltered; only a search tap changes it, and getData is the only method that
     * reads it.
     */
    private var search: String? = null
    private val list = ArrayList<Guide>()
    private val adapter = GuideAdapter(list)

    override fun setContentView(): Int = R.layout.activity_use_guide

    override fun initView() {
        rv_guide.layoutManager = LinearLayoutManager(this)
        rv_guide.adapter = adapter
        getData()
    }

    override fun initClick() {
        tv_search.clickDelay {
            // A blank search box sends null, so every entry is listed.
            search = et_search.text.toString().ifEmpty { null }
            hideInputMethod()
            getData()
        }
    }

    private fun getData() {
        HttpManager.useGuide(search).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<Guide>>(this) {
                    override fun isShowToast(): Boolean = true

                    override fun onSuccess(msg: String?, data: List<Guide>?) {
                        // There is no paging: each reply replaces everything, and a null reply
                        // leaves an empty list.
                        list.clear()
                        list.addAll(data ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // 600/700: clear the saved login and return to the login screen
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
