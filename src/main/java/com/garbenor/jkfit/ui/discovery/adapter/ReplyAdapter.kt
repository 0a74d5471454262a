/*
 * Binds reply rows (avatar, name, text, time) and, on a row tap, opens a popup whose string result
 * selects either a report flow or a reply flow. Either flow shows a dialog, feeds its text into an
 * HttpManager request and handles the result in a ResultDataSubscriber. A successful reply posts a
 * refresh event rather than changing this adapter's list. Codes 700 and 600 clear the stored token
 * and userId, exit the application and open login.
 */
package com.garbenor.jkfit.ui.discovery.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.CommentClickPop
import com.garbenor.jkfit.dialog.ReplyDialog
import com.garbenor.jkfit.dialog.ReportDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.ReplyComment
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.interfaces.StringCallback

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ReplyAdapter(commentList: ArrayList<ReplyComment>) :
    HFRecyclerAdapter<ReplyComment>(commentList, R.layout.item_reply) {
    /**
     * Assigned when the adapter is attached to a RecyclerView. The cast throws if that view's
     * layout manager is not a LinearLayoutManager.
     */
    var layoutManager: LinearLayoutManager? = null
    /**
     * findId and commentId start empty and are passed unchanged to addComment, so callers must set
     * them before any reply is sent.
     */
    var findId = ""
    var commentId = ""
    var isReplyList = false
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        layoutManager = recyclerView.layoutManager as LinearLayoutManager
    }

    override fun onBind(holder: ViewHolder, position: Int, data: ReplyComment) {
        val ivAvatar = holder.bind<SimpleDraweeView>(R.id.headIv)
        ivAvatar.setImageURI(data.headImg)
        holder.setText(R.id.userNameTv, data.userName)
        // Null or empty replyUserName means a reply to the comment itself, so the text is shown
        // without a prefix.
        if (data.replyUserName.isNullOrEmpty()) {
            holder.setText(R.id.contentTv, data.content)
        } else {
            // The prefix is three characters before the name. For replyUserName "Tom", the
            // coloured range runs from 2 to 7, starting at the opening quote mark at index 2.
            val content = "回复“${data.replyUserName}”：${data.content}"
            // highlight the quoted name of the replied user
            holder.setText(R.id.contentTv, SpanBuilder(content)
                .color(context, 2, 4 + data.replyUserName.length, R.color.colorPrimary)
                .build())
        }
        holder.setText(R.id.tv_time, data.insertTime)
        // A new popup is built on every tap, so callbacks capture this row's data at bind time.
        holder.itemView.setOnClickListener {
            // The popup is anchored to the avatar, shifted 230dp right and 20dp up.
            CommentClickPop(context).apply {
                setCallback(object :StringCallback{
                    override fun onResult(rst: String) {
                        // The cast requires the adapter's context to be a BaseActivity; dialogs
                        // and toasts go through it.
                        val activity = context as BaseActivity
                        // Only the exact string "report" chooses reporting; any other result opens
                        // the reply dialog.
                        if(rst=="report"){
                            ReportDialog.show(activity.supportFragmentManager,object :StringCallback{
                                override fun onResult(rst: String) {
                                    // The reason text from ReportDialog is sent with TYPE_REPLY
                                    // and this reply's id.
                                    HttpManager.report(ReportDialog.TYPE_REPLY,data.id,rst).defaultScheduler()
                                        .subscribe(object :ResultDataSubscriber<Any>(activity){
                                            // Returning true lets the base subscriber show toasts
                                            // for messages it handles itself.
                                            override fun isShowToast(): Boolean {
                                                return true
                                            }

                                            override fun onSuccess(msg: String?, data: Any?) {
                                                activity.myToast("举报成功")
                                                activity.dismissDialog()
                                            }

                                            override fun onError(code: Int, msg: String) {
                                                // 700 and 600 log the user out instead of falling
                                                // back to default error handling.
                                                if (code == 700 || code == 600) {
                                                    SPUtils.instance().remove("token")
                                                        .remove("userId").apply()
                                                    (activity.application as JkApplication).exit()
                                                    activity.startActivity<LoginActivity>()
                                                } else super.onError(code, msg)
                                                // dismissDialog runs after either branch, so a
                                                // progress dialog closes on any error.
                                                activity.dismissDialog()
                                            }
                                        })
                                }
                            })
                        }else{
                            // The dialog title is the reply prefix followed by the author's name.
                            ReplyDialog.show(activity.supportFragmentManager, "回复${data.userName}",object :StringCallback{
                                override fun onResult(rst: String) {
                                    // The new comment targets this reply through data.id and
                                    // data.userId, using the outer row data. The onSuccess
                                    // parameter named data is a different value.
                                    HttpManager.addComment(findId, commentId, rst, data.id, data.userId).defaultScheduler()
                                        .subscribe(object : ResultDataSubscriber<Any>(activity) {
                                            override fun isShowToast(): Boolean {
                                                return true
                                            }

                                            override fun onError(code: Int, msg: String) {
                                                // Same logout rule as the report flow.
                                                if (code == 700 || code == 600) {
                                                    SPUtils.instance().remove("token")
                                                        .remove("userId").apply()
                                                    (activity.application as JkApplication).exit()
                                                    activity.startActivity<LoginActivity>()
                                                } else super.onError(code, msg)
                                                activity.dismissDialog()

                                            }

                                            override fun onSuccess(msg: String?, data: Any?) {
                                                // REFRESH_REPLY lets event subscribers reload the
                                                // thread, since this adapter's list is not updated
                                                // here.
                                                EventBus.getDefault().post(EmptyEvent(Const.EventCode.REFRESH_REPLY))
                                                activity.myToast("评论成功")
                                                activity.dismissDialog()
                                            }

                                        })
                                }
                            })
                        }

                    }

                })
            }.showAsDropDown(ivAvatar, context.dip(230), -context.dip(20))
        }
    }
}
