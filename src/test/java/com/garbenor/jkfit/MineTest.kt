/*
 * Robolectric tests for the profile area and the screens reached from it. They cover the profile
 * header and editing, the weight unit, customer service, the use guide, posts, achievement level,
 * coupons, invite sharing and binding, feedback with photos, and permission refusal. Tests either
 * open the mine tab and follow its rows, or start a screen directly with extras. Results of
 * pickers, scanners and permission requests are fed back by hand through Robolectric shadows and
 * returnResult. Backend state is then checked through info(), api() or server.feedbacks().
 */
package com.garbenor.jkfit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.activity.ImagePagerActivity
import cn.sinata.xldutils.activity.SelectPhotoDialog
import com.garbenor.jkfit.network.Apis
import com.garbenor.jkfit.ui.discovery.PublishActivity
import com.garbenor.jkfit.ui.home.ScannerActivity
import com.garbenor.jkfit.ui.mine.CouponActivity
import com.garbenor.jkfit.ui.mine.FeedbackActivity
import com.garbenor.jkfit.ui.mine.LevelActivity
import com.garbenor.jkfit.ui.mine.MyDynamicActivity
import com.garbenor.jkfit.ui.mine.ShareActivity
import com.garbenor.jkfit.ui.mine.UseGuideActivity
import com.garbenor.jkfit.ui.mine.UserInfoActivity
import com.garbenor.jkfit.utils.getQRcodeImg
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zxing.scanner.ScannerView
import cn.sinata.xldutils.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class MineTest : AppTest() {
    /**
     * Opens the profile editor from the mine tab's header link and returns the started
     * UserInfoActivity.
     */
    private fun profile(): UserInfoActivity {
        mineTab()
        tap("个人资料 >")
        return next()
    }

    private fun Activity.root(): View = window.decorView

    /**
     * Copies every pixel into an ARGB array and decodes it with ZXing's QR reader. If no QR code
     * is found, the reader throws and the test fails.
     */
    private fun qr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    /** A second account whose invite code the seed user can bind. */
    private fun inviter(): String {
        // Registering the second account first makes its invite code exist at the backend before
        // it is read back from the people list.
        register("13900000002")
        return api("base/appUser/peopleList", phone = "13900000002").asJsonObject["code"].asString
    }

    /**
     * Reads which user the given account, by default the seed account, is bound to as inviter.
     */
    private fun invitedBy(phone: String = SEED_PHONE) = api("base/appUser/peopleList", phone = phone).asJsonObject["invite"].asString

    @Test
    fun j44_profileHeaderRefreshedAfterEdit() {
        val mine = mineTab()
        assertEquals("健身达人", mine.text(R.id.tv_name))
        assertEquals("邀请码：JK0001", mine.text(R.id.tv_invite_code))
        assertEquals("170", mine.text(R.id.tv_height))
        // The profile header shows weight with two decimals, unlike home's split figures.
        assertEquals("68.00", mine.text(R.id.tv_weight))
        assertEquals("23.5", mine.text(R.id.tv_bmi))
        assertEquals("公斤", mine.text(R.id.tv_unit))
        assertEquals("正常", mine.text(R.id.tv_fat_state))
        tap("个人资料 >")
        next<UserInfoActivity>().click(R.id.tv_name)
        type(R.id.et_content, "阿健")
        tap("确定")
        waitUntil("the header") { mine.text(R.id.tv_name) == "阿健" }
        assertEquals("阿健", info()["name"].asString)
    }

    @Test
    fun j45_editProfileFields() {
        val profile = profile()
        val root = profile.root()
        root.click(R.id.iv_avatar)
        val picker = next<SelectPhotoDialog>()
        // Writes a 2048-byte file so the upload has real content. The picker's result then carries
        // its file Uri.
        val photo = File(app.cacheDir, "me.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        shadowOf(picker).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The picker's result must be handed back to the profile activity before the upload
        // starts.
        returnResult(picker, profile)
        // An uploaded avatar's URL points under /files/up.
        waitUntil("the avatar") { info()["headImg"].asString.contains("/files/up") }
        root.click(R.id.tv_sex)
        pick("女")
        tap("确定")
        // Choosing the second sex option is stored as gender "2".
        waitUntil("the sex") { info()["gender"].asString == "2" }
        assertEquals("女", root.text(R.id.tv_sex))
        root.click(R.id.tv_birth)
        pick("1992", "03", "15")
        tap("确定")
        waitUntil("the birthday") { info()["birthday"].asString == "1992-03-15" }
        // The birthday is stored with dashes but shown with dots.
        assertEquals("1992.03.15", root.text(R.id.tv_birth))
        root.click(R.id.tv_weight)
        pick("67", "20")
        // The weight editor confirms with a save button, unlike the other fields.
        tap("保存")
        waitUntil("the weight") { info()["weight"].asString == "67.20" }
        assertEquals("67.20公斤", root.text(R.id.tv_weight))
        root.click(R.id.tv_waistline)
        type(R.id.et_content, "80")
        tap("确定")
        waitUntil("the waistline") { info()["waistline"].asString == "80" }
    }

    @Test
    fun j46_weightUnitChangesTheHeader() {
        val mine = mineTab()
        tap("APP体重单位")
        pick("斤")
        tap("确定")
        waitUntil("the unit") { mine.text(R.id.tv_unit) == "斤" }
        // Switching to jin doubles the displayed weight: 68.00 × 2 = 136.00. The stored unit
        // becomes "2".
        assertEquals("136.00", mine.text(R.id.tv_weight))
        assertEquals("2", info()["unit"].asString)
    }

    @Test
    fun j47_contactShowsAndDialsTheServicePhone() {
        mineTab()
        tap("联系客服")
        waitFor("400-800-1234")
        tap("400-800-1234")
        // Tapping the number starts a dial intent with a tel: URI, not a direct call.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)
    }

    @Test
    fun j48_useGuideListsAndSearches() {
        loggedIn()
        val guide = start<UseGuideActivity>()
        val list = guide.findViewById<RecyclerView>(R.id.rv_guide)
        // The guide loads three entries. A search for a keyword then narrows the list to one
        // matching question.
        waitUntil("the guide") { texts(R.id.tv_question, list).size == 3 }
        assertEquals("进入课程详情，点击购买，选择课包与优惠券后支付即可。", texts(R.id.tv_answer, list)[0].trim())
        type(R.id.et_search, "提现")
        tap("搜索")
        waitUntil("the search result") { texts(R.id.tv_question, list) == listOf("如何提现？") }
    }

    @Test
    fun j49_myPostsWithPublishEntries() {
        loggedIn()
        val list = start<MyDynamicActivity>().findViewById<RecyclerView>(R.id.rv_act)
        waitUntil("my posts") { texts(R.id.tv_title, list) == listOf("我的减脂记录") }
        tap("发布图文")
        // Each publish entry starts PublishActivity with isVideo set accordingly. Each check's
        // default is the opposite of the expected value, so a missing extra fails.
        assertFalse(askedFor<PublishActivity>().getBooleanExtra("isVideo", true))
        tap("发布视频")
        assertTrue(askedFor<PublishActivity>().getBooleanExtra("isVideo", false))
    }

    @Test
    fun j53_achievementLevelFromCheckIns() {
        mineTab()
        tapRow("成就等级")
        val level = next<LevelActivity>().root()
        assertEquals("LV2.青铜达人", level.text(R.id.tv_level))
        // With 12 check-ins at level 2, the next level needs 18 more, so it begins at 30
        // check-ins.
        assertEquals("打卡次数：12", level.text(R.id.tv_count))
        assertEquals("再打卡18次，可升级白银达人", level.text(R.id.tv_next))
        assertEquals(2, level.findViewById<RecyclerView>(R.id.rv_medal).adapter!!.itemCount)
    }

    @Test
    fun j54_couponsInFourTabs() {
        loggedIn()
        val coupons = start<CouponActivity>()
        // Coupon pages are looked up by type 1 to 4, which is the pager index plus one.
        fun names(type: Int) = texts(R.id.tv, coupons.page(type))
        waitUntil("all coupons") { names(1).size == 3 }
        val pager = coupons.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 1
        waitUntil("used") { names(2) == listOf("购课返券") }
        pager.currentItem = 2
        waitUntil("unused") { names(3) == listOf("新人专享券") }
        pager.currentItem = 3
        waitUntil("expired") { names(4) == listOf("打卡奖励券") }
    }

    @Test
    fun j56_inviteQrCodeFriendsAndBindByCode() {
        val code = inviter()
        mineTab()
        tapRow("好友推广")
        val share = next<ShareActivity>().root()
        waitUntil("the share info") { share.text(R.id.tv_my_friend) == "我邀请的好友：小林" }
        // The QR image decodes to the share URL followed by the seed user's own invite code.
        assertEquals(Apis.SHARE_URL + "JK0001", qr((share.findViewById<ImageView>(R.id.iv_code).drawable as BitmapDrawable).bitmap))
        type(R.id.et_code, code)
        tap("绑定")
        // Binding first asks for confirmation and names the owner of the entered code.
        waitFor("确认绑定用户“用户0002”吗？")
        tap("确定")
        waitUntil("the inviter") { share.text(R.id.tv_my_invitor) == "用户0002" }
        // Once an inviter is bound, the code field is hidden.
        assertEquals(View.GONE, share.findViewById<View>(R.id.et_code).visibility)
        assertEquals("用户0002", invitedBy())
    }

    @Test
    fun j56_scanningAnInviteQrCodeFillsTheCode() {
        loggedIn()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val share = start<ShareActivity>()
        share.click(R.id.iv_scan)
        val scanner = next<ScannerActivity>()
        // Feeds the scanner a generated QR image for a share URL. That stands in for the camera,
        // and the code after the URL is copied into the input.
        assertTrue(scanner.findViewById<ScannerView>(R.id.scanner_view).decode(getQRcodeImg(scanner, Apis.SHARE_URL + "AB23CD")!!))
        returnResult(scanner, share)
        assertEquals("AB23CD", share.root().text(R.id.et_code))
    }

    @Test
    fun j56_launchLinkCodeBindsTheInviter() {
        register("13900000003")
        loggedIn("13900000003")
        // Clearing the first-run flag makes the splash go straight to the main screen, not to an
        // intro.
        SPUtils.instance().put("isFirst", false).apply()
        // A launch link carrying a code opens the share screen on top of the main screen and asks
        // to bind that code's owner.
        splash("jkfitness://app.example?code=JK0001")
        next<MainActivity>()
        next<ShareActivity>()
        waitFor("确认绑定用户“健身达人”吗？")
        tap("确定")
        waitUntil("the binding") { invitedBy("13900000003") == "健身达人" }
    }

    @Test
    fun j57_feedbackWithImages() {
        loggedIn()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val feedback = start<FeedbackActivity>()
        val grid = feedback.findViewById<RecyclerView>(R.id.rv_photo)
        idle()
        grid.getChildAt(0).performClick()
        // Two one-kilobyte photos, each filled with its own byte, are returned as compressed picks
        // so their compressPath is used.
        val photos = (1..2).map { n -> File(app.cacheDir, "fb$n.jpg").apply { writeBytes(ByteArray(1024) { n.toByte() }) } }
        val picked = ArrayList(photos.map { LocalMedia().apply { isCompressed = true; compressPath = it.path; mimeType = "image/jpeg" } })
        shadowOf(feedback).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked))
        // Two uploaded photos plus the add cell give three grid items.
        waitUntil("the uploads") { grid.adapter!!.itemCount == 3 }
        grid.getChildAt(1).click()
        // Tapping an uploaded photo opens the image pager with both uploaded URLs.
        assertEquals(2, (askedFor<ImagePagerActivity>().getSerializableExtra("url") as List<*>).size)
        type(R.id.et_content, "希望增加夜跑课程")
        tap("提交")
        waitUntil("the feedback sent") { feedback.isFinishing }
        assertEquals("提交成功", toast())
        assertEquals("希望增加夜跑课程", server.feedbacks()[0]["content"])
        // The stored feedback lists its images comma-separated, and both must be uploaded URLs.
        assertEquals(2, server.feedbacks()[0]["img"]!!.split(",").count { it.contains("/files/up") })
    }

    @Test
    fun profileFormChecksAndDecimalHeight() {
        val root = profile().root()
        root.click(R.id.tv_name)
        type(R.id.et_content, "")
        tap("确定")
        assertEquals("请输入姓名", toast())
        tap("取消")
        root.click(R.id.tv_height)
        type(R.id.et_content, "0")
        tap("确定")
        // A height of 0 is rejected with a toast.
        assertEquals("请输入正确的身高", toast())
        type(R.id.et_content, "175.5")
        tap("确定")
        assertEquals("175.5cm", root.text(R.id.tv_height))
        // The decimal height shows as 175.5cm locally, while the backend holds "175".
        waitUntil("the height") { info()["height"].asString == "175" }
    }

    @Test
    fun inviterAlreadyBoundHidesBinding() {
        loggedIn("13800000001")
        // This account already has an inviter, so opening the share screen with a code only
        // reports that and hides the bind button.
        val share = start<ShareActivity>("code" to "JK0001").root()
        waitToast("你已经绑定过邀请人")
        assertEquals("健身达人", share.text(R.id.tv_my_invitor))
        assertEquals(View.GONE, share.findViewById<View>(R.id.tv_bind).visibility)
    }

    @Test
    fun bindChecksCodeLengthUnknownCodeAndForeignQrCode() {
        loggedIn()
        start<ShareActivity>()
        // A four-character code is refused before any request, because codes must have six
        // characters.
        type(R.id.et_code, "JK01")
        tap("绑定")
        assertEquals("请填写6位邀请码", toast())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val linked = start<ShareActivity>("code" to "ZZZZZZ")
        waitToast("邀请码不存在")
        linked.click(R.id.iv_scan)
        val scanner = next<ScannerActivity>()
        // A QR code whose URL is not the share URL is rejected, so nothing is bound.
        scanner.findViewById<ScannerView>(R.id.scanner_view).decode(getQRcodeImg(scanner, "https://example.com/?code=AB23CD")!!)
        returnResult(scanner, linked)
        assertEquals("二维码错误", toast())
        assertEquals("", invitedBy())
    }

    @Test
    fun feedbackWithoutContentIsRefused() {
        loggedIn()
        val feedback = start<FeedbackActivity>()
        tap("提交")
        assertEquals("请填写反馈内容", toast())
        assertFalse(feedback.isFinishing)
        assertTrue(server.feedbacks().isEmpty())
    }

    @Test
    fun refusedPermissionsAreToldAndNotAskedAgain() {
        loggedIn()
        val share = start<ShareActivity>()
        share.click(R.id.iv_scan)
        tap("去授权")
        refuse(share)
        // After a camera refusal, CAMERA_REFUSE is remembered in preferences.
        assertTrue(SPUtils.instance().getBoolean("CAMERA_REFUSE"))
        assertEquals("没有相机权限", toast())
        val feedback = start<FeedbackActivity>()
        idle()
        val add = feedback.findViewById<RecyclerView>(R.id.rv_photo).getChildAt(0)
        add.click()
        tap("去授权")
        refuse(feedback)
        assertEquals("缺少文件权限", toast())
        add.click()
        // The second tap on the add cell after a refusal must not show the authorize prompt again.
        assertFalse(shows("去授权"))
    }

    private fun refuse(activity: ComponentActivity) {
        // Answers the activity's last permission request as if the user denied every requested
        // permission. It calls onRequestPermissionsResult directly with an all-denied grant array
        // of the same length.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
    }

    @Test
    fun topLevelHasNoNextStep() {
        // A count of 240 check-ins reaches level 7, the top level. No next step is shown, and all
        // seven medals are listed.
        val level = start<LevelActivity>("count" to 240).root()
        assertEquals("LV7.王者达人", level.text(R.id.tv_level))
        assertEquals(View.GONE, level.findViewById<View>(R.id.tv_next).visibility)
        assertEquals(7, level.findViewById<RecyclerView>(R.id.rv_medal).adapter!!.itemCount)
    }
}
