/*
 * Binds one post into a list row or into the single detail row. It fills the author, title, text,
 * counters and media, and wires the like, delete and report actions. Tapping "查看更多" sets the
 * post's isExpand flag and calls notifyItemChanged, and the rebind then picks which text view is
 * shown. Every network call is scheduled with defaultScheduler and handled by a
 * ResultDataSubscriber built on the context cast to BaseActivity, so this adapter must be given
 * such a context. Codes 700 and 600 clear the stored token and userId, exit the application and
 * open LoginActivity.
 */
package com.garbenor.jkfit.ui.discovery.adapter

import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.activity.ImagePagerActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.dialog.ReportDialog
import com.garbenor.jkfit.dialog.TipDialog
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Dynamic
import com.garbenor.jkfit.ui.course.adapter.PhotoAdapter
import com.garbenor.jkfit.ui.discovery.DynamicActivity
import com.garbenor.jkfit.ui.discovery.VideoPlayerActivity
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.interfaces.StringCallback
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * 动态列表及动态详情的适配器
 */
class DynamicAdapter(dyns: ArrayList<Dynamic>, val isDetail: Boolean = false) : HFRecyclerAdapter<Dynamic>(dyns, R.layout.item_dyn) {

    /**
     * Each bind casts the views by id, so item_dyn must hold these ids with matching view types.
     * Otherwise the casts throw.
     */
    override fun onBind(holder: ViewHolder, position: Int, dynamic: Dynamic) {
        val tvMore = holder.bind(R.id.tv_more) as TextView
        val tvContent = holder.bind(R.id.tv_content) as TextView
        val tvContent3 = holder.bind(R.id.tv_content_3) as TextView
        val tvLike = holder.bind(R.id.tv_like) as TextView
        val tvComment = holder.bind(R.id.tv_comment) as TextView
        val rvImages = holder.bind(R.id.rv_images) as RecyclerView
        val ivVideo = holder.bind(R.id.iv_video) as SimpleDraweeView
        val videoMask = holder.bind(R.id.videoMask)
        val ivDel = holder.bind(R.id.iv_del)

        tvContent.text = dynamic.content
        // Keeps the first 72 characters and appends the 5-character tail "…查看更多". The spans cover
        // only the last 4 characters, so the ellipsis stays plain. For example, 100 characters of
        // content give s.length 77, and the clickable, blue, bold span is 73..77.
        val s = "${dynamic.content.take(72)}…查看更多"
        tvContent3.text = SpanBuilder(s)
                .clickSpan(s.length - 4, s.length, object : ClickableSpan() {
                    override fun onClick(widget: View) {

                        // The flag is stored on the Dynamic itself, so it survives recycling.
                        // Without the rebind, the when block below would not switch to the full
                        // text.
                        dynamic.isExpand = true

                        // This uses the position captured at bind time, so the row must not have
                        // moved since it was last bound.
                        notifyItemChanged(position)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false//去掉下划线
                    }
                })
                .color(context, s.length - 4, s.length, R.color.colorBlue)
                .bold(s.length - 4, s.length).build()

        // Without a LinkMovementMethod, a ClickableSpan receives no taps.
        tvContent3.movementMethod = LinkMovementMethod.getInstance()


        val civHead = holder.bind(R.id.civ_head) as SimpleDraweeView
        civHead.setImageURI(dynamic.headImg)
        holder.setText(R.id.tv_name, dynamic.userName)
        val ivLevel = holder.bind(R.id.iv_level) as ImageView
        ivLevel.setImageResource(dynamic.levelRes)
        holder.setText(R.id.tv_title, dynamic.title)

        tvMore.text = SpanBuilder("…查看更多").color(context, 0, 1, R.color.textColor).build()

        tvLike.text = dynamic.likeCount.toString()
        // isLike is a string flag: "1" shows the filled icon and any other value shows the empty
        // one.
        tvLike.setCompoundDrawablesRelativeWithIntrinsicBounds(if (dynamic.isLike == "1") R.mipmap.dianzaned else R.mipmap.dianzan, 0, 0, 0)

        tvLike.setOnClickListener {
            // The request is sent only while the post is not liked. Tapping an already liked post
            // does nothing, so the toggle in onSuccess always goes from "0" to "1" here. For
            // example, likeCount 5 becomes 6.
            if (dynamic.isLike != "1")
                HttpManager.doLike(dynamic.id, 1, null)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<Any>((context as BaseActivity)) {
                            override fun onSuccess(msg: String?, data: Any?) {
                                dynamic.isLike = if (dynamic.isLike == "1") "0" else "1"
                                if (dynamic.isLike == "1")
                                    dynamic.likeCount += 1
                                else
                                    dynamic.likeCount -= 1
                                // The count and icon change only after the server confirms the
                                // like. The rebind then redraws them from the updated Dynamic.
                                notifyItemChanged(position)
                                (context as BaseActivity).dismissDialog()
                            }

                            override fun isShowToast() = true

                            // dismissDialog runs after both branches, so the progress dialog
                            // closes on any error code.
                            override fun onError(code: Int, msg: String) {
                                // 登录失效：清除登录信息并跳转登录页
                                if (code == 700 || code == 600) {
                                    SPUtils.instance().remove("token").remove("userId").apply()
                                    ((context as BaseActivity).application as JkApplication).exit()
                                    context.startActivity<LoginActivity>()
                                } else
                                    super.onError(code, msg)
                                (context as BaseActivity).dismissDialog()
                            }
                        })
        }

        tvComment.text = dynamic.comment.toString()

        // The order matters because isExpand is checked first. A 100-character post that is not
        // expanded shows the truncated tvContent3, while a post of exactly 88 characters shows the
        // full text, since the test is strictly greater than 88.
        when {
            dynamic.isExpand -> {
                tvContent.visible()
                tvContent3.gone()
                tvMore.gone()
            }
            dynamic.content.length > 88 -> {
                tvContent.gone()
                tvContent3.visible()
                tvMore.gone()
            }
            else -> {
                tvContent.visible()
                tvContent3.gone()
                tvMore.gone()
            }
        }

        tvMore.setOnClickListener {
            dynamic.isExpand = true

            notifyItemChanged(position)
        }
        // A non-empty video wins: the image grid is hidden even if img is also set. A tap opens
        // the player with the video URL.
        if (dynamic.video.isNotEmpty()) {
            rvImages.gone()
            ivVideo.visible()
            videoMask.visible()
            ivVideo.setImageURI(dynamic.coverImage)
            ivVideo.setOnClickListener {
                context.startActivity<VideoPlayerActivity>("videoUrl" to dynamic.video)
            }
        } else {
            ivVideo.gone()
            videoMask.gone()
            if (dynamic.img.isEmpty())
                rvImages.gone()
            else {
                rvImages.visible()
                // A new three-column grid manager and PhotoAdapter are created on every bind.
                // Smooth scrollbar and nested scrolling are turned off so the grid sits inside the
                // outer list.
                val mLayoutManager = GridLayoutManager(context, 3)
                rvImages.layoutManager = mLayoutManager
                mLayoutManager.isSmoothScrollbarEnabled = false
                rvImages.setHasFixedSize(true)
                rvImages.isNestedScrollingEnabled = false
                val list = arrayListOf<String>()
                // img is a comma-separated list, and empty pieces are dropped. For example,
                // "a.jpg,,b.jpg," gives two URLs. The same list goes to the pager together with
                // the tapped index.
                list.addAll(dynamic.img.split(",").filter { it.isNotEmpty() })
                val adapter = PhotoAdapter(list)
                rvImages.adapter = adapter
                adapter.setOnItemClickListener { _, i ->
                    context.startActivity<ImagePagerActivity>("url" to list, "position" to i)
                }
            }
        }

        // The delete icon appears only when the post's userId equals the userId stored in SPUtils.
        // Every other row hides it.
        if (dynamic.userId == SPUtils.instance().getString("userId")) {
            ivDel.visible()
            ivDel.setOnClickListener {
                // The delete request runs only after confirmation. onCancel is empty, so
                // cancelling just closes the dialog.
                TipDialog.show((context as BaseActivity).supportFragmentManager, "确认删除所选动态吗？", object : TipDialog.OnClickCallback {
                    override fun onCancel() {

                    }

                    override fun onOk() {
                        // deleteFind is called with dynamic.id. Its result either closes the
                        // detail screen or removes the row, as described inside onSuccess.
                        HttpManager.deleteFind(dynamic.id)
                                .defaultScheduler()
                                .subscribe(object : ResultDataSubscriber<Any>((context as BaseActivity)) {
                                    override fun onSuccess(msg: String?, data: Any?) {
                                        context.myToast("删除成功")
                                        // In the detail screen the item is announced with
                                        // EmptyEvent(REFRESH_DISCOVERY) and the screen closes. In the list, the
                                        // row at the bind-time position is removed. A full refresh
                                        // then rebinds every row so the captured positions are
                                        // renewed.
                                        if (isDetail) {
                                            EventBus.getDefault().post(EmptyEvent(Const.EventCode.REFRESH_DISCOVERY));
                                            (context as BaseActivity).finish()
                                        } else {
                                            mData.removeAt(position)
                                            notifyDataSetChanged()
                                        }
                                        (context as BaseActivity).dismissDialog()
                                    }

                                    override fun isShowToast() = true

                                    override fun onError(code: Int, msg: String) {
                                        // This uses the same login-expiry handling as the like
                                        // request. The dialog is dismissed in every case.
                                        if (code == 700 || code == 600) {
                                            SPUtils.instance().remove("token").remove("userId").apply()
                                            ((context as BaseActivity).application as JkApplication).exit()
                                            context.startActivity<LoginActivity>()
                                        } else
                                            super.onError(code, msg)
                                        (context as BaseActivity).dismissDialog()
                                    }
                                })
                    }

                })
            }
        } else ivDel.gone()


        // In the detail screen, the insert time is shown and the comment and like counters are
        // hidden.
        if (isDetail) {
            holder.setText(R.id.tv_time, dynamic.insertTime)
            tvComment.gone()
            tvLike.gone()
            // Reporting is offered only when isMine is false. Note that ownership here comes from
            // isMine, while the delete icon compares userId.
            if (!dynamic.isMine)
                with(holder.bind(R.id.iv_report)) {
                    visible()
                    setOnClickListener {
                        // The detail context must be a DynamicActivity, or this cast throws when
                        // the icon is tapped.
                        val activity = this@DynamicAdapter.context as DynamicActivity
                        ReportDialog.show(activity.supportFragmentManager, object : StringCallback {
                            override fun onResult(rst: String) {
                                // The report carries the activity's id, the dynamic report type
                                // and the reason string returned by ReportDialog.
                                HttpManager.report(ReportDialog.TYPE_DYNAMIC, activity.id, rst)
                                        .defaultScheduler()
                                        .subscribe(object : ResultDataSubscriber<Any>(activity) {
                                            override fun onSuccess(msg: String?, data: Any?) {
                                                // A toast confirms the report, and the dialog is
                                                // closed through the same activity.
                                                activity.myToast("举报成功")
                                                activity.dismissDialog()
                                            }

                                            override fun isShowToast() = true

                                            override fun onError(code: Int, msg: String) {
                                                // Login expiry is handled the same way as the like
                                                // and delete requests, but through the captured
                                                // activity.
                                                if (code == 700 || code == 600) {
                                                    SPUtils.instance().remove("token").remove("userId").apply()
                                                    (activity.application as JkApplication).exit()
                                                    activity.startActivity<LoginActivity>()
                                                } else
                                                    super.onError(code, msg)
                                                activity.dismissDialog()
                                            }
                                        })
                            }
                        })
                    }
                }

        }
    }
}
