/*
 * Binds each top-level comment of a post's comment section to an item_comment row: avatar, name,
 * text, time, a like button, a nested list of replies and a tap menu for reporting or replying.
 * The post id findId is read lazily from the hosting DynamicActivity and passed to every network
 * call, to ReplyActivity and to each ReplyAdapter, so the adapter only works inside that activity.
 * Each network action subscribes with a ResultDataSubscriber tied to the activity. On success it
 * changes the Comment and redraws the row or posts an event. On code 700 or 600 it clears the
 * stored token and userId, calls exit on JkApplication and opens LoginActivity.
 */
package com.garbenor.jkfit.ui.discovery.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.CommentClickPop
import com.garbenor.jkfit.dialog.ReplyDialog
import com.garbenor.jkfit.dialog.ReportDialog
import com.garbenor.jkfit.network.Comment
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.ReplyComment
import com.garbenor.jkfit.ui.discovery.DynamicActivity
import com.garbenor.jkfit.ui.discovery.ReplyActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import com.garbenor.jkfit.utils.interfaces.StringCallback
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 *
 * 发现中的评论区adapter
 */
class CommentAdapter(comment:ArrayList<Comment>):HFRecyclerAdapter<Comment>(comment,R.layout.item_comment){
    /**
     * Filled from the host RecyclerView in onAttachedToRecyclerView; the nested reply lists do not
     * use this field.
     */
    var layoutManager: LinearLayoutManager? = null

    /**
     * Resolved on first access by casting context, which throws ClassCastException if the host is
     * not a DynamicActivity; after that the same value is reused for every row.
     */
    val findId: String by lazy {
        (context as DynamicActivity).id
    }

    override fun onBind(holder: ViewHolder, position: Int, data: Comment) {
        holder.bind<SimpleDraweeView>(R.id.iv_head).setImageURI(data.headImg)

        holder.setText(R.id.tv_name,data.userName)
        holder.setText(R.id.tv_content,data.content)
        holder.setText(R.id.tv_time,data.insertTime)

        holder.bind<TextView>(R.id.tv_reply_count).apply{
            // The reply counter shows only when there are more than two replies and the comment is
            // not expanded; for 5 replies it reads "查看5条回复", and tapping it opens ReplyActivity
            // with the whole Comment and findId.
            if(data.commentList.size>2 && !data.showAll) {
                text="查看${data.commentList.size}条回复"
                visible()
                setOnClickListener {
                    this@CommentAdapter.context.startActivity<ReplyActivity>("data" to data,"findId" to findId)
                }
            }else {
                gone()
            }
        }

        holder.bind<TextView>(R.id.tv_like).apply{
            text=data.likeCount.toString()
            setCompoundDrawablesRelativeWithIntrinsicBounds(if (data.isLike == "1") R.mipmap.dianzaned else R.mipmap.dianzan, 0, 0, 0);

            // A like request is sent only when the comment is not already liked; tapping an
            // already liked comment does nothing, so there is no unlike from here.
            clickDelay {
                if (data.isLike != "1") {
                    val activity=this@CommentAdapter.context as BaseActivity
                    HttpManager.doLike(findId, 2, data.id).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(activity) {
                        override fun onSuccess(msg: String?, result: Any?) {
                            // This is only reached from a not-liked state, so isLike becomes "1"
                            // and the count rises, for example from 5 to 6; notifyItemChanged then
                            // rebinds the row with the filled icon.
                            data.isLike=if(data.isLike=="1") "0" else "1"
                            data.likeCount=if(data.isLike=="1") data.likeCount+1 else data.likeCount-1
                            notifyItemChanged(position)
                            activity.dismissDialog()
                        }

                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String) {
                            // Codes 700 and 600 clear the session and send the user to login; any
                            // other code falls back to the subscriber's default error handling.
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (activity.application as JkApplication).exit()
                                activity.startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                            }

                            // The dialog is dismissed on both branches, so no progress dialog is
                            // left open after a failure.
                            activity.dismissDialog()
                        }
                    })
                }

            }

        }

        // Tapping anywhere on the row opens a CommentClickPop below the name, shifted 200dp to the
        // right, and its string result picks the action.
        holder.itemView.setOnClickListener {
            CommentClickPop(this@CommentAdapter.context).apply {
                setCallback(object :StringCallback{
                    override fun onResult(rst: String) {
                        val activity=this@CommentAdapter.context as BaseActivity
                        // "report" maps to 1 and any other result maps to 2 or 3, depending on
                        // whether replyUserId matches the stored userId (default "-1"); the when
                        // below sends 1 to reporting and every other value to the reply dialog.
                        val type=when(rst){
                            "report"->1
                            else->{
                                if(data.replyUserId==SPUtils.instance().getString("userId","-1")){
                                    3
                                }else{
                                    2
                                }
                            }
                        }

                        when(type){
                            1-> ReportDialog.show(activity.supportFragmentManager,object :StringCallback{
                                override fun onResult(rst: String) {
                                     // The reason text chosen in ReportDialog is sent together
                                     // with this comment's id as a TYPE_COMMENT report.
                                     HttpManager.report (ReportDialog.TYPE_COMMENT,data.id,rst).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(activity) {
                                        override fun onSuccess(msg: String?, result: Any?) {
                                                activity.myToast("举报成功")
                                                activity.dismissDialog()
                                        }

                                        override fun isShowToast(): Boolean {
                                            return true
                                        }

                                        override fun onError(code: Int, msg: String) {
                                            if (code == 700 || code == 600) {
                                                SPUtils.instance().remove("token").remove("userId").apply()
                                                (activity.application as JkApplication).exit()
                                                activity.startActivity<LoginActivity>()
                                            } else {
                                                super.onError(code, msg)
                                            }

                                            activity.dismissDialog()
                                        }
                                    })
                                }
                            })
                            else->{
                                ReplyDialog.show(activity.supportFragmentManager,"回复${data.userName}",object :StringCallback{
                                    override fun onResult(rst: String) {
                                         // Sends the typed reply against this comment in post
                                         // findId. On success it posts REFRESH_REPLY on EventBus,
                                         // so subscribers can reload the comment list; this
                                         // adapter does not insert the reply into the list.
                                         HttpManager.addComment(findId,data.id,rst,data.id,data.userId).defaultScheduler()
                                            .subscribe(object : ResultDataSubscriber<Any>(activity) {
                                            override fun onSuccess(msg: String?, result: Any?) {
                                                EventBus.getDefault().post(EmptyEvent(Const.EventCode.REFRESH_REPLY))
                                                activity.myToast("评论成功")
                                                activity.dismissDialog()
                                            }

                                            override fun isShowToast(): Boolean {
                                                return true
                                            }

                                            override fun onError(code: Int, msg: String) {
                                                if (code == 700 || code == 600) {
                                                    SPUtils.instance().remove("token").remove("userId").apply()
                                                    (activity.application as JkApplication).exit()
                                                    activity.startActivity<LoginActivity>()
                                                } else {
                                                    super.onError(code, msg)
                                                }

                                                activity.dismissDialog()
                                            }
                                        })
                                    }
                                })
                            }
                        }
                    }

                })

            }.showAsDropDown(holder.bind<View>(R.id.tv_name),context.dip(200),0)
        }

        // Each bind gives the nested list a new LinearLayoutManager and ReplyAdapter; inside
        // apply, layoutManager refers to the nested RecyclerView's property, not the adapter's
        // field.
        holder.bind<RecyclerView>(R.id.list_reply).apply {
            layoutManager = LinearLayoutManager(this@CommentAdapter.context)
            val list=arrayListOf<ReplyComment>()
            val replyAdapter=ReplyAdapter(list).apply {
                findId = this@CommentAdapter.findId
                commentId = data.id
            }

            // Expanded comments list every reply, collapsed ones only the first two (fewer if
            // fewer exist), which matches the counter shown above.
            if(data.showAll) {//查看全部
                list.addAll(data.commentList)
            } else{
                list.addAll(data.commentList.take(2))
            }
            // The list is filled before the adapter is attached, so the first layout already sees
            // all rows and no notify call is needed.
            adapter=replyAdapter

        }

    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The cast assumes the host list uses a LinearLayoutManager or a subclass; any other
        // manager throws here.
        this.layoutManager=recyclerView.layoutManager as LinearLayoutManager
    }


}
