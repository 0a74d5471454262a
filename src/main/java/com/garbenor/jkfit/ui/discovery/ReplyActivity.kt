/*
 * Shows one comment with a paged list of its replies, and lets the user like the comment, report
 * it, or reply to it. initView fills the header from the Comment passed under "data" and loads the
 * first page. The refresh and load-more listeners set the shared `page` counter, then call
 * getData, which writes results into the `reply` list that the adapter reads. A successful reply
 * posts a REFRESH_REPLY EmptyEvent; this activity, registered in initView and unregistered in
 * onDestroy, handles it by reloading from page 1. In all four requests, codes 700 and 600 clear
 * the stored token and userId, call exit on the application and open LoginActivity.
 */
package com.garbenor.jkfit.ui.discovery

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.CommentClickPop
import com.garbenor.jkfit.dialog.ReplyDialog
import com.garbenor.jkfit.dialog.ReportDialog
import com.garbenor.jkfit.network.Comment
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.ReplyComment
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.discovery.adapter.ReplyAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.activity_reply.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ReplyActivity:TransparentStatusBarActivity() {
    /**
     * Read lazily on first use in initView; the `!!` throws if the activity was started without a
     * "data" extra, so callers must always supply it.
     */
    private val data by lazy {
        intent.getParcelableExtra<Comment>("data")!!
    }

    /**
     * May be null; every request and the adapter fall back to an empty string.
     */
    private val findId by lazy {
        intent.getStringExtra("findId")
    }

    /**
     * The adapter is built on this same list instance, so getData edits it in place and then
     * notifies instead of swapping in a new list.
     */
    private val reply=ArrayList<ReplyComment>()
    private val adapter=ReplyAdapter(reply)
    override fun initClick() {
        tv_like.clickDelay {
            // Because this guard returns when the comment is already liked, the request is only
            // ever sent for a comment with isLike other than "1".
            if (data.isLike=="1")return@clickDelay
            HttpManager.doLike(findId?:"",2,data.id)
                    .defaultScheduler()
                    .subscribe(object :ResultDataSubscriber<Any>(this){
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(msg: String?, data: Any?) {
                            // Given the guard above, success turns isLike into "1" and adds one to
                            // the count; for example, isLike "0" with likeCount 4 becomes "1" with
                            // 5, and the icon switches to the liked drawable.
                            this@ReplyActivity.data.isLike =if(this@ReplyActivity.data.isLike=="1") "0" else "1"
                            this@ReplyActivity.data.likeCount=if(this@ReplyActivity.data.isLike=="1") this@ReplyActivity.data.likeCount+1 else this@ReplyActivity.data.likeCount-1
                            tv_like.text=this@ReplyActivity.data.likeCount.toString()
                            tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(if(this@ReplyActivity.data.isLike=="1") R.mipmap.dianzaned else R.mipmap.dianzan,0,0,0)
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            when(code){
                                // The session is cleared before LoginActivity opens, so the login
                                // screen starts with no token or userId.
                                700,600->{
                                    SPUtils.instance().remove("token").remove("userId").apply()
                                    (application as JkApplication).exit()
                                    startActivity<LoginActivity>()
                                }
                                else->{
                                    super.onError(code, msg)
                                }
                            }
                            // Runs on both branches so the progress dialog closes whatever the
                            // error code.
                            dismissDialog()
                        }
                    })
        }
        // Tapping the header opens a popup anchored below the avatar, shifted 230dp right and 20dp
        // up.
        holder_top.setOnClickListener {
            CommentClickPop(this)
                    .apply {
                        setCallback(object:StringCallback{
                            override fun onResult(rst: String) {
                                // "report" maps to 1; otherwise the result is 3 when the reply's
                                // replyUserId equals the stored userId (read with "-1" as the
                                // default), else 2. In the `when` below, 2 and 3 both reach the
                                // reply branch.
                                val op=when{
                                    rst=="report"->1
                                    data.replyUserId==SPUtils.instance().getString("userId","-1")->3
                                    else->2
                                }
                                when(op){
                                    1->ReportDialog.show(supportFragmentManager,object :StringCallback{
                                        override fun onResult(rst: String) {
                                            // The report carries the comment type, this comment's
                                            // id and the text returned by ReportDialog.
                                            HttpManager.report(ReportDialog.TYPE_COMMENT,data.id,rst)
                                                    .defaultScheduler()
                                                    .subscribe(object : ResultDataSubscriber<Any>(this@ReplyActivity){
                                                        override fun isShowToast(): Boolean {
                                                            return true
                                                        }

                                                        override fun onSuccess(msg: String?, data: Any?) {
                                                            // Inside these callbacks `data` is the response
                                                            // parameter, so the activity's comment is reached
                                                            // only through the outer scope, as on the line that
                                                            // builds the request.
                                                            myToast("举报成功")
                                                            dismissDialog()
                                                        }

                                                        override fun onError(code: Int, msg: String) {
                                                            when(code){
                                                                700,600->{
                                                                    SPUtils.instance().remove("token").remove("userId").apply()
                                                                    (application as JkApplication).exit()
                                                                    startActivity<LoginActivity>()
                                                                }
                                                                else->{
                                                                    super.onError(code, msg)
                                                                }
                                                            }
                                                            dismissDialog()
                                                        }
                                                    })
                                        }
                                    })
                                    else->ReplyDialog.show(supportFragmentManager,"回复"+data.userName,object:StringCallback{
                                        override fun onResult(rst: String) {
                                            // Sends the typed text as a reply under this comment,
                                            // addressed to the comment's userId.
                                            HttpManager.addComment(findId?:"",data.id,rst,null,data.userId)
                                                    .defaultScheduler()
                                                    .subscribe(object :ResultDataSubscriber<Any>(this@ReplyActivity){
                                                        override fun isShowToast(): Boolean {
                                                            return true
                                                        }

                                                        override fun onSuccess(msg: String?, data: Any?) {
                                                            // This activity receives its own event in onRefresh,
                                                            // which reloads page 1 so the new reply appears in
                                                            // the list.
                                                            EventBus.getDefault().post(EmptyEvent(Const.EventCode.REFRESH_REPLY))
                                                            myToast("评论成功")
                                                            dismissDialog()
                                                        }
                                                        override fun onError(code: Int, msg: String) {
                                                            when(code){
                                                                700,600->{
                                                                    SPUtils.instance().remove("token").remove("userId").apply()
                                                                    (application as JkApplication).exit()
                                                                    startActivity<LoginActivity>()
                                                                }
                                                                else->{
                                                                    super.onError(code, msg)
                                                                }
                                                            }
                                                            dismissDialog()
                                                        }
                                                    })
                                        }

                                    })
                                }
                            }
                        })
                    }
                    .showAsDropDown(iv_avatar, dip(230), -dip(20))
        }
    }
    /**
     * Requests the current `page` of replies to this comment, 10 per page, and ends the matching
     * refresh or load-more animation.
     */
    private fun getData(){
        HttpManager.findCommentListOne(page,data.id,10)
                .defaultScheduler()
                .subscribe(object :ResultDataSubscriber<List<ReplyComment>>(this){
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(msg: String?, data: List<ReplyComment>?) {
                        // A first-page result replaces the list, so pull-to-refresh does not
                        // duplicate entries.
                        if(page==1){
                            reply.clear()
                        }
                        reply.addAll(data?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // Checked in order: no replies at all ends the refresh with no more data;
                        // an empty page after earlier results ends load-more with no more data;
                        // anything else ends whichever action ran. For example, page 3 returning
                        // nothing while 20 replies are shown calls finishLoadMoreWithNoMoreData,
                        // and `page` stays at 3.
                        when{
                            reply.isEmpty()->refreshLayout.finishRefreshWithNoMoreData()
                            data==null||data.isEmpty()->refreshLayout.finishLoadMoreWithNoMoreData()
                            else->if (page==1)refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                        }
                        dismissDialog()
                    }
                    override fun onError(code: Int, msg: String) {
                        when(code){
                            700,600->{
                                // The spinner is stopped here because this branch skips the shared
                                // finish call used for other codes.
                                if (page==1)refreshLayout.finishRefresh(false)else refreshLayout.finishLoadMore(false)
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as JkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else->{
                                super.onError(code, msg)
                                // The failed page is asked for again by the next load-more.
                                if (page==1)refreshLayout.finishRefresh(false)else {refreshLayout.finishLoadMore(false); page--}
                            }
                        }
                        dismissDialog()
                    }
                })
    }

    /**
     * Shared by the listeners, onRefresh and getData; load-more raises it before the request, and
     * getData lowers it again when a later page fails.
     */
    private var page=1
    override fun initView() {
        rv_reply.layoutManager=LinearLayoutManager(this)
        adapter.isReplyList = true
        rv_reply.adapter=adapter
        adapter.findId = findId?:""
        adapter.commentId = data.id
        // Incrementing before the call makes getData ask for the next page; from page 2, a
        // load-more requests page 3.
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        refreshLayout.setOnRefreshListener {
            page=1
            getData()
        }
        // The header is filled straight from the passed comment, with no request.
        iv_avatar.setImageURI(data.headImg)
        tv_name.text=data.userName
        tv_content.text=data.content
        tv_time.text=data.insertTime
        tv_like.text=data.likeCount.toString()
        // The same drawable rule as in the like callback, so the icon matches isLike on open.
        tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(if(data.isLike=="1") R.mipmap.dianzaned else R.mipmap.dianzan,0,0,0)
        // First load uses page 1, the initial value of `page`.
        getData()

        // Registered here, after the first load has started, so reply events are received only
        // once the view is set up.
        EventBus.getDefault().register(this)
    }
    @Subscribe
    fun onRefresh(e:EmptyEvent){
        if (e.code==Const.EventCode.REFRESH_REPLY){
            // Clears any no-more-data state left by an earlier load; otherwise load-more would
            // stay disabled after the reload.
            refreshLayout.resetNoMoreData()
            page=1
            getData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initView, so the bus stops delivering events to this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this)

    }

    /**
     * Layout that supplies every view reached through the synthetic imports.
     */
    override fun setContentView()=R.layout.activity_reply
}
