/*
 * Wraps the app's backend calls as functions on one object. Each function gets an ApiService from
 * RRetrofit, forwards its arguments and returns ApiService's Flowable of ResultData as is, with no
 * mapping, threading or error handling added. Most functions pass their arguments straight
 * through. Several reorder them to match ApiService's parameter order, and getCity, register and
 * noticeDetail choose the endpoint from their inputs. Nothing is cached or shared between calls,
 * so the functions have no required call order among themselves.
 */
package com.garbenor.jkfit.network

import cn.sinata.xldutils.data.ResultData
import com.garbenor.jkfit.network.entity.BankInfo
import com.garbenor.jkfit.network.entity.Banner
import com.garbenor.jkfit.network.entity.BuyInfo
import com.garbenor.jkfit.network.entity.City
import com.garbenor.jkfit.network.entity.Coupon
import com.garbenor.jkfit.network.entity.Course
import com.garbenor.jkfit.network.entity.CourseDetail
import com.garbenor.jkfit.network.entity.Detail
import com.garbenor.jkfit.network.entity.Dynamic
import com.garbenor.jkfit.network.entity.FilterBean
import com.garbenor.jkfit.network.entity.FinishBean
import com.garbenor.jkfit.network.entity.Guide
import com.garbenor.jkfit.network.entity.LuckInfo
import com.garbenor.jkfit.network.entity.Msg
import com.garbenor.jkfit.network.entity.Notice
import com.garbenor.jkfit.network.entity.Order
import com.garbenor.jkfit.network.entity.ReceiverBean
import com.garbenor.jkfit.network.entity.Report
import com.garbenor.jkfit.network.entity.RiskInfo
import com.garbenor.jkfit.network.entity.ShareInfo
import com.garbenor.jkfit.network.entity.TrainInfo
import com.garbenor.jkfit.network.entity.UserInfo
import com.garbenor.jkfit.network.entity.WalletBean
import com.garbenor.jkfit.network.entity.WxLoginBean
import com.garbenor.jkfit.utils.pay.PayInfo
import io.reactivex.Flowable

/**
 * 请求管理类
 */
object HttpManager {
    /**
     * Asks RRetrofit for an ApiService on every call instead of holding one in a field, so this
     * object keeps no state between requests.
     */
    private fun request() = RRetrofit.instance().create(ApiService::class.java)

    fun getH5(type: Int): Flowable<ResultData<String>> {
        return request().getH5(type)
    }

    /**
     * buyType is forwarded ahead of payType, the reverse of this signature. orderMoney stays null
     * unless the caller supplies it.
     */
    fun payCourse(
        id: String?, payType: Int, buyType: Int, couponId: String?, orderMoney: Double? = null
    ): Flowable<ResultData<Order>> {
        return request().order(id, buyType, payType, couponId, orderMoney)
    }

    /**
     * Unlike payCourse, payType stays ahead of buyType when forwarded, so the two must not be
     * changed to share one argument order.
     */
    fun pay(id: String, payType: Int, buyType: Int): Flowable<ResultData<PayInfo>> {
        return request().pay(id, payType, buyType)
    }

    fun success(id: String): Flowable<ResultData<Coupon>> {
        return request().success(id)
    }

    /**
     * A null or empty id selects the province list, and any other id is passed to getCity. Both
     * branches yield the same List<City> type, so callers handle one shape at either level.
     */
    fun getCity(id: String?): Flowable<ResultData<List<City>>> {
        return if (id.isNullOrEmpty()) {
            request().getProvince()
        } else {
            request().getCity(id)
        }
    }

    fun setAddress(
        address: String,
        provinceCode: String,
        province: String,
        cityCode: String,
        city: String,
        phone: String,
        name: String
    ): Flowable<ResultData<Any>> {
        // ApiService takes the city fields before the province fields and name before phone, so
        // this call must follow its declaration, not this function's parameter order.
        return request().setAddress(address, city, cityCode, province, provinceCode, name, phone)
    }

    fun getAddress(): Flowable<ResultData<ReceiverBean>> {
        return request().getAddress()
    }

    fun riskInfo(): Flowable<ResultData<RiskInfo>> {
        return request().riskInfo()
    }

    fun queryPhysical(id: String): Flowable<ResultData<Report>> {
        return request().queryPhysical(id)
    }

    fun startTrain(id: String): Flowable<ResultData<TrainInfo>> {
        return request().startTrain(id)
    }

    fun exit(courseId: String, videoId: String, seekTo: Long, realTime: Int): Flowable<ResultData<Any>> {
        return request().exit(courseId, videoId, seekTo, realTime)
    }

    fun clockIn(courseId: String): Flowable<ResultData<FinishBean>> {
        return request().clockIn(courseId)
    }

    fun completeInfo(courseId: String): Flowable<ResultData<FinishBean>> {
        return request().completeInfo(courseId)
    }

    fun queryCourseList(
        page: Int,
        diff: String?,
        positions: String?,
        time: String?,
        types: String?,
        search: String?
    ): Flowable<ResultData<List<Course>>> {
        // The nullable filters and the search text go through in the same order as received.
        // myCourse below forwards the identical six arguments in the identical order.
        return request()
            .queryCourseList(page, diff, positions, time, types, search)
    }

    fun myCourse(
        page: Int,
        diff: String?,
        positions: String?,
        time: String?,
        types: String?,
        search: String?
    ): Flowable<ResultData<List<Course>>> {
        return request().myCourse(
            page,
            diff,
            positions,
            time,
            types,
            search
        )
    }

    // 我的收藏
    fun collectedCourse(
        page: Int,
        positionName1: String?,
        search: String?
    ): Flowable<ResultData<List<Course>>> {
        // search is forwarded before positionName1, the reverse of this signature.
        return request().collectedCourse(page, search, positionName1)
    }

    // 课程详情
    fun queryCourseInfo(id: String): Flowable<ResultData<CourseDetail>> {
        return request().queryCourseInfo(id)
    }

    // 收藏
    fun collectCourse(id: String): Flowable<ResultData<Any>> {
        return request().collectCourse(id)
    }

    // 购买课程之前获取信息
    fun buyCourseInfo(id: String): Flowable<ResultData<BuyInfo>> {
        return request().buyCourseInfo(id)
    }

    // 我的发现
    fun myFind(page: Int): Flowable<ResultData<ArrayList<Dynamic>>> {
        return request().myFind(page)
    }

    // 设置银行卡
    fun updateBankCard(
        name: String,
        phone: String,
        num: String,
        bank: String,
        photo: String
    ): Flowable<ResultData<Any>> {
        // Arguments are reordered to name, num, photo, bank, phone for ApiService; swapping any
        // two strings here would still compile but send the wrong field.
        return request().updateBankCard(name, num, photo, bank, phone)
    }

    // 绑定
    fun binding(code: String): Flowable<ResultData<Any>> {
        return request().binding(code)
    }

    // 获取绑定的用户名
    fun getBindingUserName(code: String): Flowable<ResultData<String>> {
        return request().getBindingUserName(code)
    }

    // 获取银行卡信息
    fun getBankInfo(): Flowable<ResultData<BankInfo>> {
        return request().getBankInfo()
    }

    fun peopleList(): Flowable<ResultData<ShareInfo>> {
        return request().peopleList()
    }

    // 提现接口
    fun withdrawal(money: Double): Flowable<ResultData<Any>> {
        return request().withdrawal(money)
    }

    // 获取提现记录
    fun withdrawalRecord(page: Int, year: Int?, month: Int?): Flowable<ResultData<List<Detail>>> {
        // month is sent ahead of year, and either may be null.
        return request().withdrawalRecord(page, month, year)
    }

    // 获取验证码
    fun getCode(phone: String, type: Int): Flowable<ResultData<Any>> {
        return request().getCode(phone, type)
    }

    // 注册
    fun register(
        type: Int
        , phone: String
        , pwd: String
        , code: String
        , invitationCode: String?
        , openId: String?
        , lat: Double?
        , lon: Double?
    ): Flowable<ResultData<Any>> {
        // The endpoint path is chosen from type and passed first. 1 and any unlisted value, such
        // as 2, map to base/appUser/addAppUser. 4 maps to the forgetPassword path and 5 to
        // setPhone. The remaining fields are sent unchanged whichever path is chosen.
        return request().register(
            when (type) {
                1 -> "base/appUser/addAppUser"
                4 -> "account/base/appUser/forgetPassword"
                5 -> "base/appUser/setPhone"
                else -> "base/appUser/addAppUser"
            }, phone, pwd, code, invitationCode, openId, lat, lon
        )
    }

    // 绑定手机号码
    fun bindPhone(
        phone: String
        , code: String
        , invitationCode: String?
    ): Flowable<ResultData<String>> {
        return request().bindPhone(phone, code, invitationCode)
    }

    // 登录
    fun userLogin(
        password: String, phone: String, code: String
    ): Flowable<ResultData<String>> {
        return request().userLogin(password, phone, code)
    }

    // 修改密码
    fun updatePassword(
        password: String, newPassword: String, code: String
    ): Flowable<ResultData<Any>> {
        return request().updatePassword(password, newPassword, code)
    }

    /**
     * 验证码登录
     */
    fun captchaLogin(
        code: String, phone: String, code2: String, invitationCode: String?
    ): Flowable<ResultData<String>> {
        // code2 is sent second and phone third, unlike this signature. invitationCode may be null.
        return request().captchaLogin(code, code2, phone, invitationCode)
    }

    /**
     * 微信登录
     */
    fun wxLogin(openid: String?, phone: String?, name: String?, sex: Int?, avatar: String?): Flowable<ResultData<WxLoginBean>> {
        // avatar is forwarded ahead of sex, and every argument may be null.
        return request().wxLogin(openid, phone, name, avatar, sex)
    }

    // 轮播图
    fun queryBanner(): Flowable<ResultData<ArrayList<Banner>>> {
        return request().queryBanner()
    }

    // 筛选列表
    fun getList(): Flowable<ResultData<FilterBean>> {
        return request().getList()
    }

    fun querySearchCourseList(key: String?, page: Int, gradeId: Int, subjectId: String?)
            : Flowable<ResultData<ArrayList<Course>>> {
        return request().querySearchCourseList(key, page, gradeId, subjectId)
    }

    /**
     * The caller supplies both the url and the parameter map, so the endpoint and its fields are
     * not fixed here, and the result is read as a plain string.
     */
    fun queryString(
        url: String, map: HashMap<String, Any>
    ): Flowable<ResultData<String>> {
        return request().queryString(url, map)
    }

    // 优惠券
    fun queryCouponPackage(
        type: Int, page: Int
    ): Flowable<ResultData<List<Coupon>>> {
        return request().queryCouponPackage(type, page)
    }

    // 账户注销
    fun cancellation(): Flowable<ResultData<Any>> {
        return request().cancellation()
    }

    // 意见反馈
    fun feedBack(content: String, img: String?): Flowable<ResultData<Any>> {
        return request().feedBack(content, img)
    }

    // 设置单位
    fun setUnit(type: Int): Flowable<ResultData<Any>> {
        return request().setUnit(type)
    }

    // 修改手机号
    fun updatePhone(phone: String, code: String): Flowable<ResultData<Any>> {
        // code is forwarded ahead of phone, the reverse of this signature.
        return request().updatePhone(code, phone)
    }

    // 使用指南
    fun useGuide(search: String?): Flowable<ResultData<List<Guide>>> {
        return request().useGuide(search)
    }

    fun getPhone(): Flowable<ResultData<String>> {
        return request().getPhone()
    }

    // 消息列表
    fun messageList(page: Int): Flowable<ResultData<List<Msg>>> {
        return request().messageList(page)
    }

    fun deleteFind(id: String): Flowable<ResultData<Any>> {
        return request().deleteFind(id)
    }

    // 消息数量
    fun messageCount(): Flowable<ResultData<Int>> {
        return request().messageCount()
    }

    //公告详情
    fun noticeDetail(id: String, type: Int): Flowable<ResultData<Notice>> {
        // type 1 reads from the noticeDetail path, and every other value, such as 0 or 2, reads
        // from exceptionDetail. id fills both identifier parameters in either case.
        return if (type == 1) {
            request().noticeDetail("account/base/exploreWP/noticeDetail", id, id)
        } else {
            request().noticeDetail("account/base/exploreWP/exceptionDetail", id, id)
        }

    }

    fun updateInfo(name: String?, gender: Int?, birthday: String?, weight: Double?, waistline: Int?, height: Int?, avatar: String?): Flowable<ResultData<Any>> {
        // Every field is nullable and is reordered to avatar, birthday, gender, height, weight,
        // waistline, name before forwarding.
        return request().updateInfo(avatar, birthday, gender, height, weight, waistline, name)
    }

    /**
     * By default no year or month filter is set and 20 items are asked per page. month is sent
     * before year.
     */
    fun wallet(page: Int, year: Int? = null, month: Int? = null, size: Int = 20): Flowable<ResultData<WalletBean>> {
        return request().wallet(page, month, year, size)
    }

    fun constellation(consName: String, type: String): Flowable<ResultData<LuckInfo>> {
        return request().constellation(consName, type)
    }

    // 社区列表
    fun findList(page: Int, search: String?): Flowable<ResultData<List<Dynamic>>> {
        return request().findList(page, search)
    }

    //查询评论列表
    fun findCommentList(page: Int, id: String, size: Int): Flowable<ResultData<List<Comment>>> {
        // id moves ahead of page for ApiService, and findCommentListOne below reorders its
        // arguments the same way.
        return request().findCommentList(id, page, size)
    }

    //查询二级评论列表
    fun findCommentListOne(page: Int, id: String, size: Int): Flowable<ResultData<List<ReplyComment>>> {
        return request().findCommentListOne(id, page, size)
    }

    fun report(type: Int, id: String, content: String): Flowable<ResultData<Any>> {
        // type is moved to the end, after id and content.
        return request().report(id, content, type)
    }

    /**
     * 添加评论
     */
    fun addComment(
        findId: String,
        pid: String,
        content: String,
        replyCommentId: String?,
        replyUserId: String?): Flowable<ResultData<Any>> {
        // content is forwarded ahead of pid, while replyCommentId and replyUserId may be null.
        return request().addComment(findId, content, pid, replyCommentId, replyUserId)
    }

    // 查询动态详情
    fun findDetail(id: String): Flowable<ResultData<Dynamic>> {
        return request().findDetail(id)
    }

    // 动态点赞
    fun doLike(findId: String, type: Int, id: String?): Flowable<ResultData<Any>> {
        return request().doLike(findId, type, id)
    }

    // 添加动态
    fun addFind(title: String, content: String, img: String?, cover: String?, video: String?): Flowable<ResultData<Any>> {
        return request().addFind(title, content, img, cover, video)
    }

    // 用户信息
    fun getUserInfo(): Flowable<ResultData<UserInfo>> {
        return request().getUserInfo()
    }

    // 公告
    fun getNotice(): Flowable<ResultData<Notice>> {
        return request().getNotice()
    }

    // 设置数据
    fun setWeight(type: Int, weight: String): Flowable<ResultData<Any>> {
        return request().setWeight(type, weight)
    }

    fun changeConstellation(name: String): Flowable<ResultData<Any>> {
        return request().changeConstellation(name)
    }
}
