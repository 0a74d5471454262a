package com.garbenor.jkfit

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.activity.ImagePagerActivity
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.jkfit.network.Comment
import com.garbenor.jkfit.ui.discovery.DynamicActivity
import com.garbenor.jkfit.ui.discovery.MsgActivity
import com.garbenor.jkfit.ui.discovery.NoticeDetailActivity
import com.garbenor.jkfit.ui.discovery.PublishActivity
import com.garbenor.jkfit.ui.discovery.ReplyActivity
import com.garbenor.jkfit.ui.discovery.VideoPlayerActivity
import com.garbenor.jkfit.ui.mine.MyDynamicActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import xyz.doikki.videoplayer.player.VideoView
import java.io.File
import java.net.URL
import java.time.Duration

class DiscoveryTest : AppTest() {
    /**
     * Comments and posts made as this phone come from a user other than the seed user.
     */
    private val other = "13800000001"

    /** The seed user as MainActivity leaves him: logged in, his userId stored. */
    private fun me() {
        loggedIn()
        // The screens read this stored id; with it, post 2 shows as the seed user's own, as
        // ownPost_offersDeleteInsteadOfReportAndLikes checks.
        SPUtils.instance().put("userId", "1").apply()
    }

    private fun detail(id: String) = api("base/find/findDetail", "id" to id).asJsonObject
    /**
     * A page size of 50 fetches every item at once, independent of the app's own paging.
     */
    private fun comments(post: String) = api("base/find/findCommentList", "id" to post, "pageSize" to "50").asJsonArray.map { it.asJsonObject }
    private fun posts() = api("base/find/findList", "pageSize" to "50").asJsonArray.map { it.asJsonObject }
    /**
     * pid "0" makes a top-level comment; a comment's id as pid makes a reply to that comment.
     */
    private fun comment(post: String, text: String, pid: String = "0") =
        api("base/find/addComment", "findId" to post, "content" to text, "pid" to pid, phone = other)

    private fun shown(a: Activity, vararg ids: Int) = ids.map { a.findViewById<View>(it).isShown }
    /**
     * itemCount counts what the list holds, laid out or not, unlike childCount.
     */
    private fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter!!.itemCount

    /** Types [text] into [edit] and presses the keyboard's Send key, which comes with no KeyEvent. */
    private fun send(edit: EditText, text: String) {
        edit.setText(text)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // idle runs the send handler and any toast before the test reads them.
        idle()
    }

    /**
     * The reply dialog's input is the newest EditText, above the post's own input field.
     */
    private fun lastEdit() = shownViews().filterIsInstance<EditText>().last()

    /** Lets 0.9 s pass, in real time and on the main looper's clock (PictureSelector opens once per 0.8 s). */
    private fun later() {
        Thread.sleep(900)
        // Both clocks pass 0.8 s, so the picker's limit is over whichever clock the app checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
    }

    /** Pulls the list of [a] up, as the user does at its end. */
    private fun loadMore(a: Activity) {
        val layout = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoLoadMore is refused while the layout refreshes or loads, hence the wait for the idle
        // state; a refusal after that, as at the list's end, fails with this message.
        waitUntil("the list to settle") { layout.state == RefreshState.None }
        assertTrue("load-more refused", layout.autoLoadMore())
    }

    private fun discovery(): MainActivity = start<MainActivity>().also { tap("发现") }

    // ---- media picking: PictureSelector's own result, of files made here

    private fun image(name: String) = File(app.cacheDir, name).apply {
        // Real JPEG bytes, so an uploaded copy can be compared with this file.
        val bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Not a real video; the fixed byte pattern only lets the uploaded copy be compared with it.
     */
    private fun video(name: String) = File(app.cacheDir, name).apply { writeBytes(ByteArray(3000) { (it % 251).toByte() }) }

    private fun media(file: File) = LocalMedia().apply {
        path = file.path
        realPath = file.path
        mimeType = if (file.name.endsWith(".mp4")) "video/mp4" else "image/jpeg"
        // PictureSelector compresses pictures itself (compress(true)) and says so
        if (mimeType.startsWith("image")) {
            isCompressed = true
            compressPath = file.path
        }
    }

    /**
     * The add slot is the grid's last child; with nine pictures it is gone.
     */
    private fun addSlot(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_photo).let { it.getChildAt(it.childCount - 1) }

    /** Answers the picker the app opened (past a permission request) with [files]. */
    private fun answerPicker(a: Activity, vararg files: File) {
        // Intents without a component, such as the permission request, are skipped; when none is
        // left the sequence ends, picker is null and the check fails.
        val picker = generateSequence { shadowOf(a).nextStartedActivityForResult?.intent }.firstOrNull { it.component != null }
        assertEquals(PictureSelectorActivity::class.java.name, picker?.component?.className)
        // Clearing the app's started list keeps the picker out of later askedFor and
        // nothingStarted checks.
        shadowOf(app).clearNextStartedActivities()
        // receiveResult hands the files, wrapped as LocalMedia, to the activity's onActivityResult
        // as the picker's own answer would.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(files.map { media(it) }))
        idle()
    }

    private fun pick(a: Activity, vararg files: File) {
        later()
        // Granting storage first lets the add slot open the picker without the permission dialog
        // that j40 goes through.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        addSlot(a).click()
        answerPicker(a, *files)
    }

    // ---- jobs

    @Test
    fun j32_discoveryTab_pagesSearchesAndCountsMessages() {
        me()
        // With 20 new posts and 3 earlier ones, page 1 holds 20 and page 2 brings the count to 23.
        repeat(20) { api("base/find/addFind", "title" to "打卡$it", "content" to "今日完成", phone = other) }
        val main = discovery()
        waitUntil("page 1") { count(main, R.id.rv_list) == 20 }
        loadMore(main)
        waitUntil("page 2") { count(main, R.id.rv_list) == 23 }
        row("打卡19").click(R.id.tv_like)
        waitUntil("the like") { row("打卡19").findViewById<TextView>(R.id.tv_like).text.toString() == "1" }
        // The liked post is the newest, first in the backend's list.
        assertEquals("1", posts()[0]["isLike"].asString)
        assertEquals("1", main.findViewById<TextView>(R.id.tv_msg_count).text.toString())
        type(R.id.et_search, "减脂")
        tap("搜索")
        waitUntil("the search") { count(main, R.id.rv_list) == 1 }
        assertTrue(shows("我的减脂记录"))
        tap("消息")
        next<MsgActivity>()
        waitUntil("the messages") { shows("欢迎加入健康健身，开始你的第一节课吧！") }
    }

    @Test
    fun j33_postWithItsCommentsPages() {
        me()
        // 12 comments fill a page of 10 and leave 2 for page 2.
        repeat(12) { comment("3", "第${it}条") }
        discovery()
        waitUntil("the posts") { shows("求推荐腹部训练") }
        row("求推荐腹部训练").click()
        val dyn = next<DynamicActivity>()
        waitUntil("the comments") { shows("共12条评论") && count(dyn, R.id.rv_comment) == 10 }
        assertTrue(shows("想练马甲线，大家有什么好的课程推荐吗？"))
        loadMore(dyn)
        waitUntil("page 2") { count(dyn, R.id.rv_comment) == 12 }
    }

    @Test
    fun j34_likeAPostAndAComment() {
        me()
        comment("3", "一起练")
        start<DynamicActivity>("id" to "3")
        waitUntil("the comment") { shows("一起练") }
        tap("点赞")
        // The post's like is checked at the backend; the comment's like is checked on its row
        // first, then at the backend.
        waitUntil("the post liked") { detail("3")["isLike"].asString == "1" }
        row("一起练").click(R.id.tv_like)
        waitUntil("the comment liked") { row("一起练").findViewById<TextView>(R.id.tv_like).text.toString() == "1" }
        assertEquals("1", comments("3")[0]["isLike"].asString)
    }

    @Test
    fun j35_commentOnAPostWithTheSendKey() {
        me()
        val dyn = start<DynamicActivity>("id" to "1")
        // Post 1 starts with 2 comments; the sent one makes 3, clears the input and is stored
        // under userId 1.
        waitUntil("the post") { shows("共2条评论") }
        val edit = dyn.findViewById<EditText>(R.id.et_content)
        send(edit, "练得真好")
        waitToast("评论成功")
        waitUntil("the new comment") { shows("练得真好") && shows("共3条评论") }
        assertEquals("", edit.text.toString())
        assertTrue(comments("1").any { it["content"].asString == "练得真好" && it["userId"].asString == "1" })
    }

    @Test
    fun j36_replyToACommentAndToAReply_thenAllReplies() {
        me()
        start<DynamicActivity>("id" to "1")
        waitUntil("the replies") { shows("一起加油！") }
        // Clicking a row brings up its actions; "回复" opens the reply dialog whose input lastEdit
        // finds.
        row("太厉害了，向你学习！").click()
        tap("回复")
        send(lastEdit(), "谢谢鼓励")
        waitToast("评论成功")
        waitUntil("the reply") { shows("谢谢鼓励") }
        row("一起加油！").click()
        tap("回复")
        send(lastEdit(), "明天继续")
        waitUntil("the link to all replies") { shows("查看3条回复") }
        val replies = api("base/find/findCommentListOne", "id" to "1").asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("一起加油！", "谢谢鼓励", "明天继续"), replies.map { it["content"].asString })
        // A reply to the comment itself names no replied user; a reply to a reply names that
        // reply's author.
        assertEquals(listOf("", "", "小林"), replies.map { it["replyUserName"].asString })
        tap("查看3条回复")
        val all = next<ReplyActivity>()
        waitUntil("all replies") { count(all, R.id.rv_reply) == 3 }
        // Scrolling binds the third row, so its text is among the shown views.
        all.findViewById<RecyclerView>(R.id.rv_reply).scrollToPosition(2)
        idle()
        assertTrue(shows("回复“小林”：明天继续"))
        all.click(R.id.tv_like)
        waitUntil("the comment liked") { all.findViewById<TextView>(R.id.tv_like).text.toString() == "1" }
        assertEquals("1", comments("1")[0]["isLike"].asString)
        // The header holds the comment itself; replying to it adds a fourth row.
        all.click(R.id.holder_top)
        tap("回复")
        send(lastEdit(), "收到")
        waitUntil("the header reply") { count(all, R.id.rv_reply) == 4 }
    }

    @Test
    fun j37_reportAPostACommentAndAReply() {
        me()
        start<DynamicActivity>("id" to "1")
        waitUntil("the replies") { shows("一起加油！") }
        for ((text, reason) in listOf("晨间瑜伽第30天" to "广告", "太厉害了，向你学习！" to "引战", "一起加油！" to "辱骂")) {
            // Reporting the post needs no row click; a comment or a reply has its row clicked
            // first. The reset lets each waitToast see only its own toast.
            if (reason != "广告") row(text).click()
            tap("举报")
            lastEdit().setText(reason)
            tap("提交")
            waitToast("举报成功")
            ShadowToast.reset()
        }
        // Each report is kept as type, target id and reason: type 1 for post 1, 2 for comment 1, 3
        // for reply 2.
        assertEquals(listOf(listOf("1", "1", "广告"), listOf("2", "1", "引战"), listOf("3", "2", "辱骂")),
            server.reports().map { listOf(it["type"], it["id"], it["content"]) })
    }

    @Test
    fun j38_deleteOwnPost() {
        me()
        val main = discovery()
        waitUntil("the posts") { shows("我的减脂记录") }
        row("我的减脂记录").click()
        val dyn = next<DynamicActivity>()
        waitUntil("the post") { shows("两周瘦了两公斤，继续加油。") }
        tap("删除")
        tap("确定")
        waitToast("删除成功")
        assertTrue(dyn.isFinishing)
        // server.request is used instead of api, which demands code 200; the deleted post now
        // answers 500.
        assertEquals(500, server.request("base/find/findDetail", server.tokenFor(SEED_PHONE), "id" to "2")["code"].asInt)
        // MainActivity's list reloads, going from 3 posts to 2.
        waitUntil("the list reloaded") { count(main, R.id.rv_list) == 2 }
    }

    @Test
    fun j39_viewPostImagesAndPlayItsVideo() {
        me()
        val dyn = start<DynamicActivity>("id" to "1")
        // The wait on childCount lasts until both images are laid out, so the second one can be
        // clicked.
        waitUntil("the images") { dyn.findViewById<RecyclerView>(R.id.rv_images)?.childCount == 2 }
        dyn.findViewById<RecyclerView>(R.id.rv_images).getChildAt(1).click()
        val pager = next<ImagePagerActivity>().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        val mine = start<DynamicActivity>("id" to "2")
        waitUntil("the video") { mine.findViewById<View>(R.id.iv_video).isShown }
        val played = ArrayList<DataSource>()
        // The provider also records each data source opened, so the check shows that the player
        // opened only the post's video URL.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(60_000, 0) }
        mine.click(R.id.iv_video)
        val player = next<VideoPlayerActivity>().findViewById<VideoView>(R.id.video_player)
        waitUntil("the video playing") { player.currentPlayState == VideoView.STATE_PLAYING }
        assertEquals(listOf(DataSource.toDataSource(server.baseUrl + "files/post2.mp4")), played)
    }

    @Test
    fun j40_publishAPicturePost() {
        me()
        val main = discovery()
        waitUntil("the posts") { count(main, R.id.rv_list) == 3 }
        tap("发布")
        val pub = next<PublishActivity>()
        later()
        addSlot(pub).click()
        // The first tap on the add slot shows an explanation dialog; after its button, the
        // permission is granted and its result handed to the activity by hand, and the picker
        // opens.
        tap("去授权")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val ask = shadowOf(pub).lastRequestedPermission
        pub.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val shots = arrayOf(image("a.jpg"), image("b.jpg"))
        answerPicker(pub, *shots)
        // Two pictures plus the add slot make 3 items once both uploads are done.
        waitUntil("the uploads") { count(pub, R.id.rv_photo) == 3 }
        type(R.id.et_title, "新的一周")
        type(R.id.et_content, "继续坚持")
        pub.click(R.id.tv_action)
        waitToast("发布成功")
        val post = posts()[0]
        assertEquals("新的一周", post["title"].asString)
        val urls = post["img"].asString.split(",")
        assertEquals(2, urls.size)
        // Both shots are the same red picture, so each uploaded URL must match the first file's
        // bytes.
        assertTrue(urls.all { URL(it).readBytes().contentEquals(shots[0].readBytes()) })
        waitUntil("the list reloaded") { count(main, R.id.rv_list) == 4 }
    }

    @Test
    fun j41_publishAVideoPostWithItsCover() {
        me()
        val clip = video("clip.mp4")
        // The frame registered at time 0 lets the app make the cover, which is uploaded under the
        // video's name with .jpg.
        ShadowMediaMetadataRetriever.addFrame(clip.path, 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888))
        val pub = start<PublishActivity>("isVideo" to true)
        pick(pub, clip)
        waitUntil("the uploads") { pub.findViewById<View>(R.id.iv_play).isShown }
        type(R.id.et_title, "跳绳")
        type(R.id.et_content, "一千下")
        pub.click(R.id.tv_action)
        waitToast("发布成功")
        val post = posts()[0]
        assertEquals("跳绳", post["title"].asString)
        assertTrue(URL(post["video"].asString).readBytes().contentEquals(clip.readBytes()))
        assertTrue(post["coverImage"].asString.endsWith("clip.jpg"))
        assertTrue(URL(post["coverImage"].asString).readBytes().isNotEmpty())
    }

    @Test
    fun j42_messageCenterPagesAndOpensThePost() {
        me()
        // 21 comments on the seed user's post plus the message already there make 22 messages: 20
        // on page 1 and 2 on page 2.
        repeat(21) { comment("2", "加油$it") }
        val msgs = start<MsgActivity>()
        waitUntil("page 1") { count(msgs, R.id.rv_list) == 20 }
        loadMore(msgs)
        waitUntil("page 2") { count(msgs, R.id.rv_list) == 22 }
        // The message opens the post it is about.
        row("加油20").click()
        next<DynamicActivity>()
        waitUntil("the post") { shows("我的减脂记录") }
    }

    @Test
    fun j43_noticeAndQuestionDetail() {
        me()
        val notice = start<NoticeDetailActivity>("id" to "1", "type" to NoticeDetailActivity.TYPE_NOTICE)
        waitUntil("the notice") { shows("新课上线") }
        // The body goes into the WebView through loadDataWithBaseURL and is read back from its
        // shadow.
        assertTrue(shadowOf(notice.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("塑形系列新课已上线"))
        val faq = start<NoticeDetailActivity>("id" to "2", "type" to NoticeDetailActivity.TYPE_QUESTION)
        waitUntil("the question") { shows("训练中感到不适怎么办？") }
        assertTrue(shows("常见问题"))
        assertTrue(shadowOf(faq.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("请立即停止训练"))
    }

    // ---- rules and error paths

    /** Load-more fails once (the backend unreachable); the next pull asks for that page again. */
    @Test
    fun failedLoadMore_asksForTheSamePageAgain() {
        me()
        repeat(12) { comment("3", "第${it}条") }
        // Comment 1 of post 1 already has one reply, so 12 more make 13.
        repeat(12) { comment("1", "回$it", pid = "1") }
        val dyn = start<DynamicActivity>("id" to "3")
        waitUntil("page 1") { count(dyn, R.id.rv_comment) == 10 }
        // Comments come 10 to a page: 10 shown at first, 12 after the retry.
        failOnceThenLoadMore(dyn, R.id.rv_comment, 12)
        val all = start<ReplyActivity>("data" to Comment(id = "1", userId = "1", userName = "健身达人", content = "太厉害了，向你学习！"), "findId" to "1")
        waitUntil("page 1") { count(all, R.id.rv_reply) == 10 }
        failOnceThenLoadMore(all, R.id.rv_reply, 13)
        // With the seed user's earlier post there are 21 in all: 20 on page 1 and 1 more after the
        // retry.
        repeat(20) { api("base/find/addFind", "title" to "第${it}篇", "content" to "打卡") }
        val mine = start<MyDynamicActivity>()
        waitUntil("page 1") { count(mine, R.id.rv_act) == 20 }
        failOnceThenLoadMore(mine, R.id.rv_act, 21)
    }

    /** The first page of messages fails; pulled up, the list asks for the page after it and settles. */
    @Test
    fun failedFirstMessagePage_loadMoreAsksForPageTwo() {
        me()
        repeat(21) { comment("2", "加油$it") }
        // The first page fails; after the base URL is restored, load-more asks for page 2. With 22
        // messages that page holds 2, so the list shows 2 and page 1 is not loaded again.
        unreachable()
        val msgs = start<MsgActivity>()
        waitUntil("the failure") { toast() != null }
        System.setProperty("jkfit.baseUrl", server.baseUrl)
        loadMore(msgs)
        val layout = msgs.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil("page 2, load-more done") { count(msgs, R.id.rv_list) == 2 && layout.state == RefreshState.None }
    }

    /**
     * The reset makes the failure show as a new toast. The second pull must ask for the failed
     * page again, or the count would never reach total.
     */
    private fun failOnceThenLoadMore(a: Activity, list: Int, total: Int) {
        unreachable()
        ShadowToast.reset()
        loadMore(a)
        waitUntil("the failure") { toast() != null }
        System.setProperty("jkfit.baseUrl", server.baseUrl)
        loadMore(a)
        waitUntil("the page asked again") { count(a, list) == total }
    }

    @Test
    fun emptyCommentOrReply_isNotSent() {
        me()
        val dyn = start<DynamicActivity>("id" to "1")
        waitUntil("the comments") { shows("太厉害了，向你学习！") }
        send(dyn.findViewById(R.id.et_content), "")
        // Neither empty text is sent: the toast comes at once, the reply dialog stays open and the
        // post keeps its 2 comments.
        assertEquals("请输入评论内容", toast())
        ShadowToast.reset()
        row("太厉害了，向你学习！").click()
        tap("回复")
        val reply = lastEdit()
        send(reply, "")
        assertEquals("请输入评论内容", toast())
        assertTrue(reply.isShown)
        assertEquals(2, detail("1")["comment"].asInt)
    }

    @Test
    fun reportWithoutAReason_staysOpenAndSendsNothing() {
        me()
        start<DynamicActivity>("id" to "1")
        waitUntil("the post") { shows("举报") }
        tap("举报")
        tap("提交")
        assertEquals("请输入内容", toast())
        // "提交" still being shown means the report dialog stayed open.
        assertTrue(shows("提交"))
        assertTrue(server.reports().isEmpty())
    }

    @Test
    fun ownPost_offersDeleteInsteadOfReportAndLikes() {
        me()
        val mine = start<DynamicActivity>("id" to "2")
        waitUntil("own post") { shows("我的减脂记录") }
        // On the user's own post, delete is shown and report and the bottom bar are hidden; on
        // another's post it is the reverse.
        assertEquals(listOf(true, false, false), shown(mine, R.id.iv_del, R.id.iv_report, R.id.cl_bottom))
        val others = start<DynamicActivity>("id" to "1")
        waitUntil("another's post") { shows("晨间瑜伽第30天") }
        assertEquals(listOf(false, true, true), shown(others, R.id.iv_del, R.id.iv_report, R.id.cl_bottom))
    }

    /** The backend takes a second like back; the app sends none for what is already liked. */
    @Test
    fun alreadyLiked_aTapDoesNotTakeTheLikeBack() {
        me()
        start<DynamicActivity>("id" to "2")
        waitUntil("the comment") { shows("坚持就是胜利！") }
        // This comment and post 1 are already liked, and a tap on either must send nothing;
        // later() gives a wrongly sent request time to reach the backend.
        row("坚持就是胜利！").click(R.id.tv_like)
        start<DynamicActivity>("id" to "1")
        waitUntil("the post") { shows("晨间瑜伽第30天") }
        tap("点赞")
        later()
        assertEquals("1", detail("1")["isLike"].asString)
        assertEquals("1", comments("2")[0]["isLike"].asString)
    }

    @Test
    fun messageTaps_goneGivesAToastAndASystemNoticeOpensNothing() {
        me()
        comment("2", "看好你")
        api("base/appUser/deleteFind", "findId" to "2")
        val msgs = start<MsgActivity>()
        // One message is about the new comment and the other is the system notice.
        waitUntil("the messages") { count(msgs, R.id.rv_list) == 2 }
        // Post 2 is gone, so its message gives a toast instead of opening the post.
        row("看好你").click()
        assertEquals("该动态已不存在", toast())
        ShadowToast.reset()
        row("欢迎加入健康健身，开始你的第一节课吧！").click()
        assertNull(toast())
        nothingStarted()
    }

    @Test
    fun publish_needsTitleAndContent() {
        me()
        val pub = start<PublishActivity>("isVideo" to false)
        pub.click(R.id.tv_action)
        assertEquals("请填写标题", toast())
        type(R.id.et_title, "标题")
        pub.click(R.id.tv_action)
        assertEquals("请填写内容", toast())
        // The backend still holds its 3 posts.
        assertEquals(3, posts().size)
    }

    @Test
    fun refusedStoragePermission_isNotAskedForAgain() {
        me()
        val pub = start<PublishActivity>("isVideo" to false)
        addSlot(pub).click()
        tap("不需要")
        // "不需要" stores the refusal; the next tap gives a toast without asking again or opening the
        // picker.
        assertTrue(SPUtils.instance().getBoolean("FILE_REFUSE"))
        addSlot(pub).click()
        assertEquals("缺少文件权限", toast())
        assertFalse(shows("去授权"))
        assertNull(shadowOf(pub).nextStartedActivityForResult)
    }

    @Test
    fun nineImages_fillTheGridWithoutAnAddSlot() {
        me()
        val pub = start<PublishActivity>("isVideo" to false)
        pick(pub, *Array(9) { image("p$it.jpg") })
        // Nine pictures fill the grid, so the count is 9 with no add slot.
        waitUntil("the uploads, the add slot gone") { count(pub, R.id.rv_photo) == 9 }
    }

    /** A failed upload says so, closes the loading dialog and leaves the add slot to try again. */
    @Test
    fun failedUpload_toastsAndKeepsTheAddSlot() {
        me()
        val pub = start<PublishActivity>("isVideo" to false)
        unreachable()
        pick(pub, image("a.jpg"))
        waitToast("上传失败")
        // After each failure the loading dialog is closed and only the add slot is left.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, count(pub, R.id.rv_photo))
        ShadowToast.reset()
        val vid = start<PublishActivity>("isVideo" to true)
        pick(vid, video("clip.mp4"))
        waitToast("上传失败")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        System.setProperty("jkfit.baseUrl", server.baseUrl)
        ShadowToast.reset()
        // No frame is registered for this file; even with the backend back, it still ends in the
        // upload failure toast.
        pick(vid, video("noframe.mp4"))
        waitToast("上传失败")
        assertEquals(1, count(vid, R.id.rv_photo))
        // Once the picker's limit has passed, the add slot opens the picker again.
        later()
        addSlot(vid).click()
        assertNotNull(shadowOf(vid).nextStartedActivityForResult)
    }
}
