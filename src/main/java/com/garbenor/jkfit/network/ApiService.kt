/*
 * Declares the app's HTTP API as a Retrofit interface. Each method maps to one relative path held
 * in Apis, and Retrofit builds the request from the annotations when the method is called. Most
 * calls POST form-encoded bodies whose keys come from the @Field names, not the Kotlin parameter
 * names. Renaming a parameter therefore changes nothing on the wire, but renaming a @Field string
 * changes the key the server receives. Every response is wrapped in ResultData and handed back as
 * an RxJava Flowable. Most paging calls send pageNum and pageSize, with Kotlin defaults of 10 or
 * 20 for the size.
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
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {
    //获取首页banner图
    @POST(Apis.getBanner)
    fun queryBanner(): Flowable<ResultData<ArrayList<Banner>>>

    /**
     * 根据手机号信息，获取验证码
     */
    @POST(Apis.getCode)
    @FormUrlEncoded
    fun getCode(@Field("phone") phone: String, @Field("type") type: Int): Flowable<ResultData<Any>>

    /**
     * This is a GET, so there is no body, and type is appended to the H5_URL path as a query
     * parameter. For example, type = 2 adds ?type=2. The data inside ResultData is a plain String.
     */
    @GET(Apis.H5_URL)
    fun getH5(@Query("type") type: Int): Flowable<ResultData<String>>

    /**
     * code:验证码
     * phone:手机号
     */
    @POST
    @FormUrlEncoded
    fun register(
        @Url url: String,
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("invitationCode") invitationCode: String?,
        @Field("openId") openId: String?,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
    ): Flowable<ResultData<Any>>

    /**
     * birthday:出生年月
     * gender:性别
     * height::身高(cm)
     * name::昵称(Nickname)
     * weight:体重(kg)
     */
    @POST(Apis.updateInfo)
    @FormUrlEncoded
    fun updateInfo(
        @Field("headImg") headImg: String?,//头像地址
        @Field("birthday") birthday: String?,
        @Field("gender") gender: Int?,
        @Field("height") height: Int?,
        @Field("weight") weight: Double?,
        @Field("waistline") waistline: Int?,
        @Field("name") name: String?,
    ): Flowable<ResultData<Any>>

    /**
     * 绑定手机检测验证码
     */
    @POST(Apis.bindWx)
    @FormUrlEncoded
    fun bindPhone(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("invitationCode") invitationCode: String?,
    ): Flowable<ResultData<String>>

    /**
     * 微信登录
     * headimgurl : 微信头像
     * nickname : 微信昵称
     * phone : 手机号
     */
    @POST(Apis.wxLogin)
    @FormUrlEncoded
    fun wxLogin(
        @Field("openId") openid: String?,
        @Field("phone") phone: String?,
        @Field("nickname") nickname: String?,
        @Field("headimgurl") headimgurl: String?,
        @Field("sex") sex: Int?,
    ): Flowable<ResultData<WxLoginBean>>

    /**
     * 绑定手机号
     */
    @POST(Apis.binding)
    @FormUrlEncoded
    fun binding(@Field("code") code: String): Flowable<ResultData<Any>>

    /**
     * 发布意见反馈
     * content:反馈内容
     */
    @POST(Apis.feedBack)
    @FormUrlEncoded
    fun feedBack(
        @Field("content") content: String,
        @Field("img") img: String?,
    ): Flowable<ResultData<Any>>

    /**
     * 获取用户信息
     */
    @POST(Apis.getUserInfo)
    fun getUserInfo(): Flowable<ResultData<UserInfo>>

    /**
     * 变更用户单位
     */
    @POST(Apis.setUnit)
    @FormUrlEncoded
    fun setUnit(@Field("type") type: Int): Flowable<ResultData<Any>>

    /**
     * 变更用户体重
     */
    @POST(Apis.setWeight)
    @FormUrlEncoded
    fun setWeight(
        @Field("type") type: Int,
        @Field("weight") weight: String,
    ): Flowable<ResultData<Any>>

    /**
     * 用户登录
     * password:密码
     * phone:手机号码
     */
    @POST(Apis.userLogin)
    @FormUrlEncoded
    fun userLogin(
        @Field("password") password: String,
        @Field("phone") phone: String,
        @Field("code2") code2: String,
    ): Flowable<ResultData<String>>

    /**
     * 手机验证码登录
     * code:	验证码
     * phone:	手机号码
     * invitationCode	邀请码
     */
    @POST(Apis.captchaLogin)
    @FormUrlEncoded
    fun captchaLogin(
        @Field("code") code: String,
        @Field("code2") code2: String,
        @Field("phone") phone: String,
        @Field("invitationCode") invitationCode: String?,
    ): Flowable<ResultData<String>>

    /**
     * 发布图文、视频动态
     * title:	标题
     * content:	内容
     * img:	图片用逗号隔开
     * coverImage:	封面图
     * video:视频
     */
    @POST(Apis.addFind)
    @FormUrlEncoded
    fun addFind(
        @Field("title") title: String,
        @Field("content") content: String,
        @Field("img") img: String?,
        @Field("coverImage") coverImage: String?,
        @Field("video") video: String?,
    ): Flowable<ResultData<Any>>

    /**
     * 获取用户动态列表
     */
    @POST(Apis.findList)
    @FormUrlEncoded
    fun findList(
        @Field("pageNum") page: Int,
        @Field("userNameOrTitle") search: String?,
        @Field("pageSize") pageSize: Int = 20
    ): Flowable<ResultData<List<Dynamic>>>

    /**
     * 获取用户动态评论列表
     */
    @POST(Apis.findCommentList)
    @FormUrlEncoded
    fun findCommentList(
        @Field("id") id: String,
        @Field("pageNum") page: Int,
        @Field("pageSize") pageSize: Int = 20,
    ): Flowable<ResultData<List<Comment>>>

    /**
     * 获取动态回复列表
     * id 评论id
     */
    @POST(Apis.findCommentListOne)
    @FormUrlEncoded
    fun findCommentListOne(
        @Field("id") id: String,
        @Field("pageNum") page: Int,
        @Field("pageSize") pageSize: Int = 20,
    ): Flowable<ResultData<List<ReplyComment>>>

    /**
     * 用户评论、回复评论
     * findId:	动态主键
     * content:	评论内容
     */
    @POST(Apis.addComment)
    @FormUrlEncoded
    fun addComment(
        @Field("findId") findId: String,
        @Field("content") content: String,
        @Field("pid") pid: String,
        @Field("replyCommentId") replyCommentId: String?,
        @Field("replyUserId") replyUserId: String?,
    ): Flowable<ResultData<Any>>

    /**
     * 动态点赞
     * id:	动态、动态评论、动态回复主键
     * type:	1为点赞动态2为点赞动态评论3为点赞动态回复
     * findCommentId:	点赞动态评论主键
     */
    @POST(Apis.doLike)
    @FormUrlEncoded
    fun doLike(
        @Field("id") findId: String,
        @Field("type") type: Int,
        @Field("findCommentId") findCommentId: String?,
    ): Flowable<ResultData<Any>>

    /**
     * 获取动态详情
     * id:	动态id
     *
     */
    @POST(Apis.findDetail)
    @FormUrlEncoded
    fun findDetail(
        @Field("id") id: String
    ): Flowable<ResultData<Dynamic>>

    /**
     * 修改/忘记密码
     * password:密码
     * newPassword:新密码
     * code:验证码
     */
    @POST(Apis.updatePassword)
    @FormUrlEncoded
    fun updatePassword(
        @Field("password") password: String,
        @Field("newPassword") newPassword: String,
        @Field("code") code: String,
    ): Flowable<ResultData<Any>>

    /**
     * 修改手机号
     */
    @POST(Apis.updatePhone)
    @FormUrlEncoded
    fun updatePhone(
        @Field("code") code: String,
        @Field("phone") phone: String,
    ): Flowable<ResultData<Any>>

    /**
     * 获取咨询电话
     */
    @POST(Apis.getPhone)
    fun getPhone(): Flowable<ResultData<String>>

    /**
     * 获取用户收藏课程
     */
    @POST(Apis.collectedCourse)
    @FormUrlEncoded
    fun collectedCourse(
        @Field("pageNum") page: Int,
        @Field("courseName") search: String?,
        @Field("positionName1") position: String?,
        @Field("pageSize") pageSize: Int = 10,
    ): Flowable<ResultData<List<Course>>>

    /**
     * 我的课程
     * courseName	课程名称
     */
    @FormUrlEncoded
    @POST(Apis.myCourse)
    fun myCourse(
        @Field("pageNum") page: Int,
        @Field("difficulty1") difficulty1: String?,
        @Field("positionName1") positionName1: String?,
        @Field("time") time: String?,
        @Field("typeIds1") typeIds1: String?,
        @Field("courseName") search: String?,
        @Field("pageSize") pageSize: Int = 10,
    ): Flowable<ResultData<List<Course>>>

    /**
     * Sends a POST with no body and no parameters to the path Apis calls cancellation, which
     * points at the deleteAppUser route under base/appUser.
     */
    @POST(Apis.cancellation)
    fun cancellation(): Flowable<ResultData<Any>>

    /**
     * The Kotlin name couponType is sent under the form key type. pageNum is passed through
     * unchanged, and pageSize is 20 unless the caller gives another value.
     */
    @POST(Apis.queryCouponPackage)
    @FormUrlEncoded
    fun queryCouponPackage(
        @Field("type") couponType: Int,
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int = 20,
    ): Flowable<ResultData<List<Coupon>>>

    /**
     * Sends only consName to change the stored constellation. The constellation() call further
     * down reads luck info and sends the same consName key plus a type key.
     */
    @POST(Apis.changeConstellation)
    @FormUrlEncoded
    fun changeConstellation(
        @Field("consName") consName: String,
    ): Flowable<ResultData<Any>>

    @GET
    fun queryString(
        @Url url: String,
        @QueryMap map: HashMap<String, Any>,
    ): Flowable<ResultData<String>>

    /**
     * 体检报告
     * stuID:学号
     */
    @POST(Apis.queryPhysical)
    @FormUrlEncoded
    fun queryPhysical(@Field("stuID") id: String): Flowable<ResultData<Report>>

    /**
     * 消息中心列表
     */
    @POST(Apis.messageList)
    @FormUrlEncoded
    fun messageList(
        @Field("pageNum") page: Int,
        @Field("pageSize") pageSize: Int = 20,
    ): Flowable<ResultData<List<Msg>>>

    /**
     * 获取星座信息
     */
    @POST(Apis.constellation)
    @FormUrlEncoded
    fun constellation(
        @Field("consName") consName: String,
        @Field("type") type: String,
    ): Flowable<ResultData<LuckInfo>>

    /**
     * 消息数量
     */
    @POST(Apis.messageCount)
    fun messageCount(): Flowable<ResultData<Int>>

    /**
     * Takes the same filter keys as myCourse but posts to the course search path. Each null filter
     * is omitted from the body. For example, page 1 with all filters null sends only pageNum=1 and
     * pageSize=10. The Kotlin parameter search travels under the key courseName.
     */
    @POST(Apis.queryCourseList)
    @FormUrlEncoded
    fun queryCourseList(
        @Field("pageNum") page: Int,
        @Field("difficulty1") difficulty1: String?,
        @Field("positionName1") positionName1: String?,
        @Field("time") time: String?,
        @Field("typeIds1") typeIds1: String?,
        @Field("courseName") search: String?,
        @Field("pageSize") pageSize: Int = 10,
    ): Flowable<ResultData<List<Course>>>

    /**
     * Uses its own paging keys, current and size, instead of pageNum and pageSize, with size
     * defaulting to 20. gradeId is a non-null Int, so it is always sent, while conditions and
     * subjectsId drop out when null. The result is typed as an ArrayList rather than a List.
     */
    @POST(Apis.querySearchCourseList)
    @FormUrlEncoded
    fun querySearchCourseList(
        @Field("conditions") conditions: String?,
        @Field("current") current: Int,
        @Field("gradeId") gradeId: Int,
        @Field("subjectsId") subjectsId: String?,
        @Field("size") size: Int = 20,
    ): Flowable<ResultData<ArrayList<Course>>>

    /**
     * 开始课程
     * courseId:课程id
     */
    @POST(Apis.startTrain)
    @FormUrlEncoded
    fun startTrain(@Field("courseId") id: String): Flowable<ResultData<TrainInfo>>

    /**
     * 结束课程
     * courseId
     * courseVideoId
     * beforeTime ---开始上课的时间戳
     * realTime  -- 实际上课的总时间（秒）
     */
    @POST(Apis.exit)
    @FormUrlEncoded
    fun exit(
        @Field("courseId") id: String,
        @Field("courseVideoId") courseVideoId: String,
        @Field("beforeTime") beforeTime: Long,
        @Field("realTime") realTime: Int,
    ): Flowable<ResultData<Any>>

    /**
     * 完成课程（打卡）
     * courseId:课程id
     */
    @POST(Apis.clockIn)
    @FormUrlEncoded
    fun clockIn(@Field("courseId") id: String): Flowable<ResultData<FinishBean>>

    /**
     * 获取课程分类
     */
    @POST(Apis.getList)
    fun getList(): Flowable<ResultData<FilterBean>>

    /**
     * 获取公告/培训列表
     */
    @POST(Apis.getNotice)
    fun getNotice(): Flowable<ResultData<Notice>>

    /**
     * 公告/培训详情
     */
    @POST
    @FormUrlEncoded
    fun noticeDetail(@Url url: String, @Field("noId") noId: String,@Field("quesId") quesId: String): Flowable<ResultData<Notice>>

    /**
     * 获取风险评估的内容列表
     */
    @POST(Apis.riskInfo)
    fun riskInfo(): Flowable<ResultData<RiskInfo>>

    /**
     * 查询省
     */
    @POST(Apis.getProvince)
    fun getProvince(): Flowable<ResultData<List<City>>>

    /**
     * 查询市区县
     */
    @POST(Apis.getCity)
    @FormUrlEncoded
    fun getCity(@Field("id") id: String): Flowable<ResultData<List<City>>>

    /**
     * 设置收获人地址
     */
    @POST(Apis.setAddress)
    @FormUrlEncoded
    fun setAddress(
        @Field("address") address: String,
        @Field("city") city: String,
        @Field("cityCode") cityCode: String,
        @Field("province") province: String,
        @Field("provinceCode") provinceCode: String,
        @Field("recipient") recipient: String,
        @Field("recipientPhone") recipientPhone: String,
    ): Flowable<ResultData<Any>>

    /**
     * 获取收货人地址
     */
    @POST(Apis.getAddress)
    fun getAddress(): Flowable<ResultData<ReceiverBean>>

    /**
     * 完成课程（问卷）
     * courseId:课程id
     */
    @POST(Apis.completeInfo)
    @FormUrlEncoded
    fun completeInfo(@Field("courseId") id: String): Flowable<ResultData<FinishBean>>

    /**
     * 现金记录
     *
     * pageNum  当前页
     * month    月份(不传全部)
     * year 年份(结合月份一起用)
     */
    @POST(Apis.withdrawalRecord)
    @FormUrlEncoded
    fun withdrawalRecord(
        @Field("pageNum") pageNum: Int,
        @Field("month") month: Int?,
        @Field("year") year: Int?,
        @Field("pageSize") pageSize: Int = 20,
    ): Flowable<ResultData<List<Detail>>>

    /**
     * 现金钱包提取记录
     *
     * money  金额
     *
     *
     */
    @POST(Apis.withdrawal)
    @FormUrlEncoded
    fun withdrawal(
        @Field("money") money: Double
    ): Flowable<ResultData<Any>>

    /**
     * Sends the same four keys as withdrawalRecord but to the wallet path, and expects one
     * WalletBean instead of a list. month and year are each omitted when null, so passing null for
     * both sends only the two paging keys.
     */
    @POST(Apis.wallet)
    @FormUrlEncoded
    fun wallet(
        @Field("pageNum") pageNum: Int,
        @Field("month") month: Int?,
        @Field("year") year: Int?,
        @Field("pageSize") pageSize: Int = 20,
    ): Flowable<ResultData<WalletBean>>

    /**
     *查询课程详情
     */
    @POST(Apis.queryCourseInfo)
    @FormUrlEncoded
    fun queryCourseInfo(@Field("courseId") id: String): Flowable<ResultData<CourseDetail>>

    /**
     * 收藏课程
     */
    @POST(Apis.collectCourse)
    @FormUrlEncoded
    fun collectCourse(@Field("courseId") id: String): Flowable<ResultData<Any>>

    /**
     * 购买课程
     */
    @POST(Apis.buyCourse)
    @FormUrlEncoded
    fun buyCourseInfo(@Field("courseId") id: String): Flowable<ResultData<BuyInfo>>

    /**
     * 课程下单
     */
    @POST(Apis.order)
    @FormUrlEncoded
    fun order(@Field("id") id: String?,
                @Field("buyType") buyType: Int,
                @Field("payType") payType: Int,
                @Field("couponId") couponId: String?,
                @Field("orderMoney")orderMoney:Double?
    ): Flowable<ResultData<Order>>

    /**
     * Sends a POST with no body to the invitation list route. The result is parsed as a single
     * ShareInfo object, not a list.
     */
    @POST(Apis.peopleList)
    fun peopleList(): Flowable<ResultData<ShareInfo>>

    /**
     * The Kotlin parameter id is sent under the key orderId, whereas order() and pay() send their
     * identifier under id. The response data is parsed as a Coupon.
     */
    @POST(Apis.success)
    @FormUrlEncoded
    fun success(@Field("orderId") id: String): Flowable<ResultData<Coupon>>


    /**
     * 调起支付
     */
    @POST(Apis.pay)
    @FormUrlEncoded
    fun pay(
        @Field("id") id: String,
        @Field("payType") payType: Int,
        @Field("buyType") buyType: Int,
    ): Flowable<ResultData<PayInfo>>

    /**
     * Sends a POST with no body or parameters. The response data is parsed as one BankInfo object.
     */
    @POST(Apis.getBankInfo)
    fun getBankInfo(): Flowable<ResultData<BankInfo>>

    /**
     * All five parameters are non-null Strings, so every key is always sent, even when a caller
     * passes an empty string. bankCardImg travels as a plain text field, not as a file part.
     */
    @POST(Apis.updateBankCard)
    @FormUrlEncoded
    fun updateBankCard(
        @Field("accountName") accountName: String,
        @Field("bankCard") bankCard: String,
        @Field("bankCardImg") bankCardImg: String,
        @Field("bankName") bankName: String,
        @Field("bankPhone") bankPhone: String
    ): Flowable<ResultData<Any>>


    /**
     * Posts a single code field and returns a String payload. Apart from binding, this is the only
     * call whose body carries code alone, without a phone number.
     */
    @POST(Apis.getBindingUserName)
    @FormUrlEncoded
    fun getBindingUserName(@Field("code") code: String): Flowable<ResultData<String>>

    /**
     * 使用帮助
     * title (标题 选填)
     */
    @POST(Apis.useGuide)
    @FormUrlEncoded
    fun useGuide(@Field("title") search: String?): Flowable<ResultData<List<Guide>>>

    /**
     * 发布动态举报
     *
     * id  动态id
     * content  举报理由
     * type 1投诉2举报
     *
     */
    @FormUrlEncoded
    @POST(Apis.report)
    fun report(
        @Field("id") id: String,
        @Field("content") content: String,
        @Field("type") type: Int
    ): Flowable<ResultData<Any>>

    /**
     * Pages the user's own posts, with a default page size of 20. The elements are the same
     * Dynamic type that findList and findDetail return, but here they come wrapped in an
     * ArrayList.
     */
    @POST(Apis.myFind)
    @FormUrlEncoded
    fun myFind(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int = 20
    ): Flowable<ResultData<ArrayList<Dynamic>>>

    /**
     * The post id goes under the key findId, the same key addComment uses. findDetail and doLike,
     * by contrast, send a post id under id.
     */
    @POST(Apis.deleteFind)
    @FormUrlEncoded
    fun deleteFind(
        @Field("findId") findId: String
    ): Flowable<ResultData<Any>>

}
