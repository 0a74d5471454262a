/*
 * Shows one post, identified by the "id" intent extra, together with its paged comments, a like
 * button and a comment input. initView wires both lists and the refresh layout, then loads the
 * post detail and page 1 of the comments. Pull-to-refresh, a successful new comment and a
 * REFRESH_REPLY event all repeat that same reload: the detail, then page reset to 1, then the
 * comments. The shared page field is read both when a comment request is built and inside its
 * callbacks, where it decides between replacing and appending and picks which refresh-layout
 * finish call to make. Every request treats error codes 700 and 600 the same way: it clears token
 * and userId, calls exit on the application and opens LoginActivity.
 */
package com.garbenor.jkfit.ui.discovery

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.garbenor.jkfit.JkApplication
import com.garbenor.jkfit.R
import com.garbenor.jkfit.network.Comment
import com.garbenor.jkfit.network.HttpManager
import com.garbenor.jkfit.network.entity.Dynamic
import com.garbenor.jkfit.ui.TransparentStatusBarActivity
import com.garbenor.jkfit.ui.discovery.adapter.CommentAdapter
import com.garbenor.jkfit.ui.discovery.adapter.DynamicAdapter
import com.garbenor.jkfit.ui.login.LoginActivity
import com.garbenor.jkfit.utils.AndroidBug5497Workaround
import com.garbenor.jkfit.utils.Const
import com.garbenor.jkfit.utils.event.EmptyEvent
import com.garbenor.jkfit.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_dynamic.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class DynamicActivity: TransparentStatusBarActivity() {

    /**
     * Holds at most one item, the post loaded by getMomentDetail; the like button reads and
     * updates dyns[0].
     */
    private val dyns=ArrayList<Dynamic>()
    private val adapter=DynamicAdapter(dyns,true)

    /**
     * Collects comment pages in order; it is cleared only when a page-1 response arrives.
     */
    private val comment=ArrayList<Comment>()
    private val commentAdapter=CommentAdapter(comment)

    /**
     * Read lazily so the intent is available; a missing extra falls back to an empty id, which is
     * still sent with every request.
     */
    val id:String by lazy {
        intent.getStringExtra("id")?:""
    }
    /**
     * One-based index of the comment page most recently requested, ten comments per page.
     */
    private var page=1
    override fun setContentView(): Int {
        return R.layout.activity_dynamic
    }

    override fun initClick() {
        // A request is sent only once the post has loaded and isLike is "0", so tapping an
        // already-liked post does nothing.
        tv_like.clickDelay {
            if (dyns.isNotEmpty() && dyns[0].isLike =="0"){
                HttpManager.doLike(id,1,null)
                    .defaultScheduler()
                    .subscribe (object : ResultDataSubscriber<Any>(this@DynamicActivity) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            // Because of the check before the request, this normally turns "0"
                            // into "1"; the icon is then set from the new value.
                            dyns[0].isLike=if(dyns[0].isLike=="1"){
                                "0"
                            }else{
                                "1"
                            }
                            // Uses the same mapping as getMomentDetail: dianzaned when liked,
                            // dianzan otherwise.
                            tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(0, if(dyns[0].isLike=="1"){R.mipmap.dianzaned}else{R.mipmap.dianzan}, 0, 0)
                            dismissDialog()
                        }
                        override fun isShowToast(): Boolean = true
                        override fun onError(code: Int, msg: String) {
                            // login expired: clear the session and go back to login
                            if (code == 700 || code == 600) {
                                // Both keys are removed and then written with a single apply.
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
        // Returns false for every action, so the default editor handling still runs after a
        // comment is posted.
        et_content.setOnEditorActionListener (object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                val s=et_content.text.toString()
                // The IME send action, or the unspecified action sent for a hardware Enter.
                // Other actions fall through untouched.
                if (actionId == EditorInfo.IME_ACTION_SEND ||actionId==EditorInfo.IME_NULL) {
                    // Only key-down passes, so the matching key-up does not post the
                    // comment twice. A null event (the IME's Send button) counts as key-down.
                    if ((event?.action?:KeyEvent.ACTION_DOWN)==KeyEvent.ACTION_DOWN){
                        // Only a truly empty string is rejected; text made of spaces alone is
                        // posted.
                        if (s.isEmpty()){
                            myToast("请输入评论内容")
                        }else{
                            HttpManager.addComment(id,"0",s,null,null)
                                .defaultScheduler()
                                .subscribe (object : ResultDataSubscriber<Any>(this@DynamicActivity) {
                                    override fun onSuccess(msg: String?, data: Any?) {
                                        // Clearing the input makes the text watcher show tv_hint
                                        // again.
                                        et_content.setText("")
                                        myToast("评论成功")
                                        // Resetting the no-more-data state before the reload lets
                                        // a list that had reached its end load more pages again.
                                        refreshLayout.resetNoMoreData()
                                        getMomentDetail()
                                        // Must come before getComment, which reads page both when
                                        // it builds the request and in its callback.
                                        page=1
                                        getComment()
                                        dismissDialog()
                                    }
                                    override fun isShowToast(): Boolean = true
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
                return false
            }

        })
    }

    override fun initView() {
        AndroidBug5497Workaround.assistActivity(this)
        EventBus.getDefault().register(this)
        // tv_hint acts as a placeholder and is visible only while the input is empty.
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    tv_hint.visible()
                } else {
                    tv_hint.gone()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        rv_moment.layoutManager= LinearLayoutManager(this)
        rv_moment.adapter=adapter
        rv_comment.layoutManager=LinearLayoutManager(this)
        rv_comment.adapter=commentAdapter
        // Reloads the post and restarts the comments from page 1, so the comment list is replaced
        // rather than appended.
        refreshLayout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getMomentDetail()
                page=1
                getComment()
            }

        })
        refreshLayout.setOnLoadMoreListener (object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances the page before the request; if that page fails, getComment's onError
                // steps it back.
                page++
                getComment()
            }

        })
        // First load, in the same order as a refresh: the detail, then page set to 1, then the
        // comments.
        getMomentDetail()
        page=1
        getComment()
    }
    /**
     * Fetches the post and replaces the single entry in dyns with it, which sets the like icon,
     * the ownership flag and the comment total.
     */
    private fun getMomentDetail(){
        HttpManager.findDetail(id)
            .defaultScheduler()
            .subscribe (object : ResultDataSubscriber<Dynamic>(this@DynamicActivity) {
                override fun onSuccess(msg: String?, data: Dynamic?) {
                    val dynamic=data
                    val myId=SPUtils.instance().getString("userId")
                    // The list is cleared even when the response carries no data; the updates that
                    // follow run only when data is present.
                    dyns.clear()
                    if (dynamic!=null){
                        tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(0, if(dynamic.isLike=="1"){R.mipmap.dianzaned}else{R.mipmap.dianzan}, 0, 0)
                        // A post counts as the user's own when its userId equals the stored
                        // userId; cl_bottom is hidden for such a post.
                        dynamic.isMine = dynamic.userId == myId
                        cl_bottom.visibility=if(dynamic.isMine){View.GONE}else{View.VISIBLE}
                        dyns.add(dynamic)
                        adapter.notifyDataSetChanged()
                        refreshLayout.finishRefresh()
                        // Shows the post's comment count, e.g. 12 gives 共12条评论.
                        tv_comment_total.text="共${dynamic.comment}条评论"
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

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
    /**
     * Requests the current page with a size of 10, then replaces or appends depending on whether
     * that page is 1.
     */
    private fun getComment(){
        HttpManager.findCommentList(page,id,10)
            .defaultScheduler()
            .subscribe (object : ResultDataSubscriber<List<Comment>>(this@DynamicActivity) {
                override fun onSuccess(msg: String?, data: List<Comment>?) {
                    // Page 1 replaces what is shown; any later page appends to it.
                    if (page==1){
                        comment.clear()
                    }
                    comment.addAll(data?: arrayListOf())
                    commentAdapter.notifyDataSetChanged()
                    // Worked cases: page 1 returns nothing, so the list is empty and the refresh
                    // ends with no more data. Page 3 returns nothing while 20 comments are shown,
                    // so load-more ends with no more data. Page 2 returns 10, so load-more ends
                    // normally. A short page such as 4 items still ends normally; the end is found
                    // only when an empty page comes back.
                    if (comment.isEmpty()){
                        refreshLayout.finishRefreshWithNoMoreData()
                    }else{
                        if (data==null||data.isEmpty()) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            if (page==1){
                                refreshLayout.finishRefresh()
                            }else{
                                refreshLayout.finishLoadMore()
                            }
                        }
                    }
                    dismissDialog()
                }
                override fun isShowToast(): Boolean = true
                // Whichever indicator was running, refresh for page 1 and load-more otherwise, is
                // finished with false before the error is handled.
                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        // The indicator is stopped before the session is cleared and login is
                        // opened.
                        if (page==1){
                            refreshLayout.finishRefresh(false)
                        }else{
                            refreshLayout.finishLoadMore(false)
                        }
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as JkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        if (page==1){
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

    /**
     * Runs for every EmptyEvent posted while this screen is registered, but acts only on
     * REFRESH_REPLY and repeats the full reload.
     */
    @Subscribe
    fun refreshComment(e:EmptyEvent){
        if (e.code==Const.EventCode.REFRESH_REPLY){
            getMomentDetail()
            refreshLayout.resetNoMoreData()
            page=1
            getComment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
