/*
 * Shows a paged coupon list for the type passed in the fragment arguments, loaded through
 * HttpManager.queryCouponPackage into one list that CouponAdapter also holds. Pull-to-refresh sets
 * page back to 1, and load-more moves it on by one. getData then either replaces or extends the
 * list and ends the matching refresh or load-more state. An invalid-token error removes the stored
 * token and userId, calls the application's exit and opens LoginActivity. onFirstVisibleToUser
 * sets up the listeners and the adapter, then starts the first load.
 */
package com.garbenor.jkfit.ui.mine

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Coupon
import com.garbenor.jkfit.ui.home.adapter.CouponAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.support.v4.startActivity

class CouponFragment :BaseFragment(){

    companion object {
        const val TYPE_ALL=1
        const val TYPE_USED=2
        const val TYPE_USEFUL=3
        const val TYPE_EXPIRE=4
        /**
         * The type is saved under the "type" key and read later by the lazy type property; callers
         * pass one of the TYPE_ constants above.
         */
        fun newInstance(type:Int):CouponFragment{
            val f=CouponFragment()
            f.arguments = bundleOf("type" to type)
            return f
        }
    }


    override fun onFirstVisibleToUser() {
        refreshLayout.backgroundColorResource = R.color.white
        refreshLayout.setOnRefreshListener {
            page=1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }

        rv_list.layoutManager=LinearLayoutManager(requireContext())
        rv_list.adapter=adapter

        refresh()
    }






    private val type by lazy {
        // Gives TYPE_ALL when there are no arguments or the key is absent.
        arguments?.getInt("type",TYPE_ALL)?:TYPE_ALL
    }


    /**
     * The page number starts at 1. The listeners and callbacks read it to choose between replacing
     * the list and extending it.
     */
    var page=1

    val list= ArrayList<Coupon>()

    /**
     * The adapter holds this same list instance, so clearing or adding followed by
     * notifyDataSetChanged updates the rows.
     */
    val adapter=CouponAdapter(list,false)

    fun refresh(){
        // Clears any earlier no-more-data state so that load-more works again after a reload.
        refreshLayout.resetNoMoreData()
        page=1
        getData()
    }

    private fun getData(){
        HttpManager.queryCouponPackage(type,page)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        dismissDialog()
                        // A null data value acts as an empty page in the lines below.
                        val datas=data as List<Coupon>?
                        if(page==1){
                            list.clear()
                        }
                        list.addAll(datas?: ArrayList())
                        adapter.notifyDataSetChanged()
                        // For example, an empty first page leaves the list empty and ends with no
                        // more data. An empty third page after 20 loaded items goes to
                        // finishLoadMoreWithNoMoreData instead.
                        if(list.isEmpty()){
                            refreshLayout.finishRefreshWithNoMoreData()
                        }else{
                            if(datas.isNullOrEmpty()){
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            }else{
                                if(page==1){
                                    refreshLayout.finishRefresh()
                                }else{
                                    refreshLayout.finishLoadMore()
                                }
                            }
                        }

                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        if (msg == "TOKEN_INVALID") {
                            // Marks the pending indicator as failed before leaving for the login
                            // screen.
                            if(page==1){
                                refreshLayout.finishRefresh(false)
                            }else{
                                refreshLayout.finishLoadMore(false)
                            }
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (activity!!.application as JkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            if(page==1){
                                refreshLayout.finishRefresh(false)
                            }else{
                                refreshLayout.finishLoadMore(false)
                                // The failed page is asked for again by the next load-more.
                                page--
                            }
                        }
                        dismissDialog()
                    }
                })
    }



    override fun contentViewId(): Int {
        // This layout supplies the refreshLayout and rv_list views used above.
        return R.layout.layout_common_list
    }


}
