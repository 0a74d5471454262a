/*
 * Holds the relative paths that ApiService's annotations point at, plus the base address and the
 * share address. The paths are const val because Retrofit annotations accept only compile-time
 * constants. BASE_URL cannot be const, since it is chosen from isTest when the object is
 * initialized. No path starts with a slash, so each is appended after the trailing slash of
 * BASE_URL; a leading slash would resolve from the host root and drop the base path.
 */
package com.garbenor.jkfit.network

/**
 * Reading a non-const member such as BASE_URL or SHARE_URL initializes this object once. Const
 * members are inlined where they are used and need no instance.
 */
object Apis {
    private const val LINE_URL = "https://fitness-api.example/app/"
    private const val TEST_URL = "https://fitness-api.example/app/"
    /**
     * Read only during initialization to pick BASE_URL, so changing it afterwards would leave
     * BASE_URL as it already was.
     */
    private var isTest = false
    /**
     * Evaluated once at initialization; with isTest false it takes LINE_URL.
     */
    val BASE_URL = if (isTest) TEST_URL else LINE_URL

    /**
     * Ends in a code= query key, so callers append the code value directly to it. The setter is
     * private, so only code inside Apis can replace the value.
     */
    var SHARE_URL = "https://fitness-api.example/share/#/?code="
        private set
    const val querySystemImg = "base/appUser/getPage" //获取系统图片
    const val getBanner = "base/sports/getBanner" //获取首页banner图
    const val register = "base/appUser/addAppUser" //注册
    const val H5_URL = "base/appUser/getAgreement" //协议


    const val userLogin = "base/appUser/loginPassword" //密码登录
    const val captchaLogin = "base/appUser/loginSms" //登录（手机验证码登录）
    const val getCode = "base/appUser/getSMSCode" //根据手机号信息，获取验证码
    /**
     * One of the few paths that begins with account/. It is still relative, so it nests under
     * BASE_URL like the others.
     */
    const val forgetPassword = "account/base/appUser/forgetPassword" //忘记密码
    const val wxLogin = "base/appUser/loginWeChat" //登录（微信登录）
    const val updateInfo = "base/appUser/updateUserInfo" //更换用户头像和信息
    const val queryCourseList = "base/sports/courseSearch" //课程搜索
    const val bindWx = "base/appUser/setPhone" //绑定微信手机号
    const val binding = "base/appUser/binding" //绑定手机号
    const val queryPhysical = "account/api/startCource/queryPhysical" //体检报告
    const val queryCourseInfo = "base/sports/courseDetail" //查询课程详情
    const val feedBack = "base/appUser/feedBack" //问题反馈
    const val getUserInfo = "base/appUser/userInfo" //获取用户信息
    const val setUnit = "base/appUser/setUnit" //变更用户单位
    const val setWeight = "base/appUser/setWeight" //变更用户体重
    const val updatePassword = "base/appUser/updatePassword" //修改/忘记密码
    const val updatePhone = "base/appUser/updatePhone" //修改手机号
    const val getPhone = "base/appUser/getPhone" //获取咨询电话
    const val collectCourse = "base/sports/collectCourse" //收藏课程
    const val collectedCourse = "base/appUser/collectCourse" //获取用户收藏课程
    const val myCourse = "base/sports/myCourse" //我的课程

    const val messageList = "base/find/messageList" //消息中心列表
    const val constellation = "base/appUser/constellation" //星座信息
    const val changeConstellation = "base/appUser/changeConstellation" //更换星座
    const val messageCount = "base/find/messageCount" //消息数量

    const val startTrain = "base/sports/startTrain" //开始课程
    const val exit = "base/sports/exit" //结束课程
    const val clockIn = "base/sports/clockIn" //完成课程（打卡）
    /**
     * Begins with api/ instead of the base/ prefix most routes share, yet it still resolves under
     * BASE_URL.
     */
    const val querySearchCourseList = "api/app/course/querySearchCourseList"
    const val getList = "base/sports/getList" //获取课程分类(名称)
    const val getNotice = "base/appUser/getNotice" //获取公告/培训列表
    const val noticeDetail = "account/base/exploreWP/noticeDetail" //公告/培训详情
    const val exceptionDetail = "account/base/exploreWP/exceptionDetail" //异常详情
    const val riskInfo = "base/sports/riskInfo" //获取风险评估内容
    const val getProvince = "base/sports/getProvince" //查询省
    const val getCity = "base/sports/getCity" //查询市

    const val completeInfo = "base/sports/completeInfo" //完成课程（问卷）
    const val wallet = "base/appUser/wallet" //余额钱包
    /**
     * Differs from withdrawalRecord only by its capital W. URL paths are compared as written, so
     * the two constants name different routes.
     */
    const val withdrawal = "base/appUser/Withdrawal" //提取金额
    const val withdrawalRecord = "base/appUser/withdrawal" //金额记录
    const val buyCourse = "base/sports/buyCourse" //购买课程
    const val order = "base/sports/order" //下单
    const val success = "base/sports/success"

    const val queryCouponPackage = "base/appUser/couponList" //券包
    const val pay = "base/sports/pay" //支付

    const val peopleList = "base/appUser/peopleList" //邀请列表
    const val setAddress = "base/sports/setAddress" //设置收货地址
    const val getAddress = "base/sports/getAddress" //获取收货地址
    const val getBankInfo = "base/appUser/getBankInfo"// 获取银行卡信息
    const val updateBankCard = "base/appUser/updateBankCard"// 修改银行卡信息
    const val getBindingUserName = "base/appUser/getBindingUserName"// 上级用户的姓名

    const val useGuide = "base/appUser/useGuide"// 使用帮助

    const val addFind = "base/find/addFind"// 发布图文、视频动态
    const val findList = "base/find/findList"// 获取用户动态列表
    const val findCommentList = "base/find/findCommentList"// 获取用户动态评论列表
    const val findCommentListOne = "base/find/findCommentListOne"// 获取动态回复列表
    const val addComment = "base/find/addComment"// 用户评论、回复评论
    /**
     * The constant doLike maps to the path segment Like, which begins with a capital letter.
     */
    const val doLike = "base/find/Like"//动态点赞
    const val findDetail = "base/find/findDetail"//获取动态详情
    const val report = "base/find/report"//发布动态举报
    const val myFind = "base/appUser/myFind"//个人动态
    const val deleteFind = "base/appUser/deleteFind"//删除个人动态

    /**
     * The path ApiService.cancellation posts to; it names the deleteAppUser route.
     */
    const val cancellation = "base/appUser/deleteAppUser"
}
