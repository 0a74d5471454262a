// Stand-in for the app's backend (the fitness API behind Apis.BASE_URL), the SMS gateway and the upload store.
package com.garbenor.jkfit.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Random
import java.util.TreeSet
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Stands in for the app's backend (the fitness API behind Apis.BASE_URL) in tests and when the app
 * runs on this machine: an in-memory server on 127.0.0.1 that answers every path ApiService sends
 * under {baseUrl} = "http://127.0.0.1:<port>/app/", as form-encoded POSTs (GET with query for
 * getAgreement and getPage). Answers are the envelope {"code","msg","data"}: code 200 on success,
 * 600 with msg "TOKEN_INVALID" when the header "token" is missing or dead, 500 with a Chinese msg
 * otherwise. It starts from seed.json (one file beside it), serves its media and uploads under
 * {baseUrl}files/, keeps the SMS codes it "sends" (printed as "SMS <phone>: <code>"), and pays only
 * from the wallet balance: WeChat Pay / Alipay orders stay unpaid.
 */
class StandInServer private constructor(private val http: HttpServer) {
    val baseUrl = "http://127.0.0.1:${http.address.port}/app/"

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = Random()
    private val seed: Seed
    /**
     * Accounts, sessions, orders, posts and uploads live only in these in-memory collections,
     * rebuilt from seed.json at each start, so nothing survives stop() or carries over to a second
     * server.
     */
    private val users = ArrayList<User>()
    private val tokens = HashMap<String, String>() // token -> user id
    private val wxPending = HashMap<String, Map<String, String>>() // temporary token -> WeChat user
    private val sms = HashMap<String, String>()
    private val coupons = ArrayList<CouponRec>()
    private val wallet = ArrayList<Line>()
    private val withdrawals = ArrayList<Line>()
    private val messages = ArrayList<Message>()
    private val orders = HashMap<String, Order>()
    private val posts = ArrayList<Post>()
    private val comments = ArrayList<Comment>()
    private val reports = ArrayList<Map<String, String>>()
    private val feedbacks = ArrayList<Map<String, String>>()
    private val files = HashMap<String, ByteArray>()
    private val media = HashSet<String>() // names the seed gives under files/, drawn when first asked for
    private var lastId = 1000

    init {
        val raw = StandInServer::class.java.getResourceAsStream("/seed.json")!!.use { it.readBytes() }.toString(Charsets.UTF_8)
        Regex("files/([\\w.-]+)").findAll(raw).forEach { media += it.groupValues[1] }
        seed = gson.fromJson(raw.replace("files/", baseUrl + "files/"), Seed::class.java)
        seed.pages.forEach { (name, html) -> files[name] = html.toByteArray() }
        val now = LocalDateTime.now()
        val today = now.toLocalDate()
        for (u in seed.users) {
            users += u
            u.clockInDays.forEach { u.clocked += today.minusDays(it) }
            u.trainDays.forEach { u.trained += today.minusDays(it) }
            u.weights.forEach { u.records += now.minusDays(it.daysAgo) to it.kg }
            u.coupons.forEach {
                coupons += CouponRec(nextId(), kind(it.kind)!!, u.id, today.plusDays(it.startDay), today.plusDays(it.endDay),
                    today.plusDays(it.startDay).atTime(10, 0), "0", it.used)
            }
            u.wallet.forEach { wallet += Line(u.id, it.type, it.amount, now.minusDays(it.daysAgo)) }
            u.messages.forEach { messages += Message(nextId(), u.id, 1, "", "", "", "", it, "", now.minusHours(1)) }
        }
        seed.posts.forEach { it.time = now.minusDays(it.daysAgo).minusMinutes(it.id.toLong()); posts += it }
        seed.comments.forEach { it.time = now.minusDays(it.daysAgo).minusMinutes(60 - it.id.toLong()); comments += it }
    }

    /** The last SMS code sent to [phone], as a user would read it off the phone. */
    fun smsCode(phone: String): String? = synchronized(this) { sms[phone] }

    /** The reports received so far, in order: userId, id, type ("1" post, "2" comment, "3" reply), content. */
    fun reports(): List<Map<String, String>> = synchronized(this) { reports.toList() }

    /** Logs the user with [phone] in, as loginPassword does, and gives the new token. */
    fun tokenFor(phone: String): String = synchronized(this) { session(byPhone(phone) ?: error("no user $phone")) }

    /** Ends every session, so the next request with an old token answers 600 "TOKEN_INVALID". */
    fun expireSessions() = synchronized(this) { tokens.clear() }

    /** The feedback sent so far (userId, content, img), oldest first. */
    fun feedbacks(): List<Map<String, String>> = synchronized(this) { feedbacks.toList() }

    /** Calls [path] as the app would, with the token header [token], and gives the whole envelope. */
    fun request(path: String, token: String = "", vararg params: Pair<String, String>): JsonObject =
        synchronized(this) { gson.toJsonTree(call(path, token, params.toMap())).asJsonObject }

    fun stop() = http.stop(0)

    // ---- HTTP plumbing

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/app/")
            synchronized(this) {
                when {
                    path.startsWith("files/") -> file(ex, path.removePrefix("files/"))
                    path == "upload" -> send(ex, 200, gson.toJson(upload(ex)))
                    else -> {
                        val query = form(ex.requestURI.rawQuery)
                        val params = if (ex.requestMethod == "POST") query + form(ex.requestBody.readBytes().toString(Charsets.UTF_8)) else query
                        send(ex, if (path in routes) 200 else 404, gson.toJson(call(path, ex.requestHeaders.getFirst("token") ?: "", params)))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, 500, gson.toJson(envelope(500, "服务器错误", null))) }
        } finally {
            ex.close()
        }
    }

    private fun call(path: String, token: String, params: Map<String, String>): Map<String, Any?> {
        val route = routes[path] ?: return envelope(404, "接口不存在", null)
        return try {
            val req = Req(params, token)
            if (path !in open) req.user = tokens[token]?.let { id -> users.find { it.id == id && !it.deleted } } ?: invalid()
            envelope(200, "操作成功", route(req))
        } catch (f: Fail) {
            envelope(f.code, f.message ?: "", null)
        }
    }

    private fun envelope(code: Int, msg: String, data: Any?) = mapOf("code" to code, "msg" to msg, "data" to data)

    private fun form(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    private fun send(ex: HttpExchange, status: Int, json: String) = send(ex, status, json.toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun file(ex: HttpExchange, name: String) {
        // Media the seed names have no stored bytes: each is generated on its first request and
        // then cached in files, so later requests get the same bytes; a name neither uploaded,
        // paged nor seeded answers 404.
        val bytes = files[name] ?: (if (name in media) placeholder(name).also { files[name] = it } else null)
        if (bytes == null) send(ex, 404, "not found".toByteArray(), "text/plain")
        else send(ex, 200, bytes, when (name.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "mp4" -> "video/mp4"
            "html" -> "text/html; charset=utf-8"; else -> "application/octet-stream"
        })
    }

    /** A solid PNG in a colour of its own per name, or a few hundred bytes standing for a video. */
    private fun placeholder(name: String): ByteArray {
        val out = ByteArrayOutputStream()
        if (name.endsWith(".mp4")) {
            out.write(byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp41".toByteArray())
            out.write(byteArrayOf(0, 0, 1, 0) + "free".toByteArray() + "jkfit stand-in video $name".toByteArray().copyOf(248))
            return out.toByteArray()
        }
        val image = BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB)
        val rgb = Color.HSBtoRGB((name.hashCode() and 0xff) / 255f, 0.5f, 0.85f)
        for (x in 0 until 96) for (y in 0 until 64) image.setRGB(x, y, rgb)
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    /** multipart/form-data with one part "file": stores its bytes and answers their URL. */
    private fun upload(ex: HttpExchange): Map<String, Any?> {
        val boundary = ("--" + (ex.requestHeaders.getFirst("Content-Type") ?: "").substringAfter("boundary=", "").trim('"')).toByteArray()
        val body = ex.requestBody.readBytes()
        var start = body.find(boundary, 0)
        while (start >= 0 && boundary.size > 2) {
            val next = body.find(boundary, start + boundary.size)
            if (next < 0) break
            val part = body.copyOfRange(start + boundary.size + 2, max(start + boundary.size + 2, next - 2))
            val headEnd = part.find("\r\n\r\n".toByteArray(), 0)
            val head = if (headEnd < 0) "" else String(part, 0, headEnd)
            if (headEnd >= 0 && head.contains("name=\"file\"")) {
                val original = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
                val name = "up${nextId()}_" + original.substringAfterLast('/').replace(Regex("[^\\w.-]"), "_")
                files[name] = part.copyOfRange(headEnd + 4, part.size)
                return envelope(200, "操作成功", baseUrl + "files/" + name)
            }
            start = next
        }
        return envelope(500, "上传失败", null)
    }

    private fun ByteArray.find(needle: ByteArray, from: Int): Int {
        outer@ for (i in from..size - needle.size) {
            for (j in needle.indices) if (this[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    // ---- routes: form keys as ApiService sends them

    private val open = setOf(
        "base/appUser/getSMSCode", "base/appUser/addAppUser", "account/base/appUser/forgetPassword", "base/appUser/setPhone",
        "base/appUser/loginPassword", "base/appUser/loginSms", "base/appUser/loginWeChat", "base/appUser/getAgreement", "base/appUser/getPage"
    )

    private val routes = mapOf<String, Req.() -> Any?>(
        // 账号
        "base/appUser/getSMSCode" to {
            val phone = phone()
            if (int("type") == 4 && byPhone(phone) == null) fail("该手机号未注册")
            // No SMS is sent: the six-digit code (100000 to 999999) is only kept per phone and
            // printed, and a new request replaces the code that phone had before.
            sms[phone] = (100000 + random.nextInt(900000)).toString()
            println("SMS $phone: ${sms[phone]}")
            null
        },
        "base/appUser/addAppUser" to {
            val phone = phone()
            if (byPhone(phone) != null) fail("该手机号已注册")
            val password = need("password", "请输入密码")
            val inviter = inviter(str("invitationCode"))
            checkCode(phone)
            newUser(phone, password, inviter)
            null
        },
        "account/base/appUser/forgetPassword" to {
            val u = byPhone(phone()) ?: fail("该手机号未注册")
            val password = need("password", "请输入新密码")
            checkCode(u.phone)
            u.password = password
            null
        },
        "base/appUser/loginPassword" to {
            val u = byPhone(phone()) ?: fail("该手机号未注册")
            if (u.password.isEmpty() || u.password != str("password")?.lowercase()) fail("密码错误")
            session(u)
        },
        "base/appUser/loginSms" to {
            val phone = phone()
            val u = byPhone(phone)
            val inviter = if (u == null) inviter(str("invitationCode")) else null
            checkCode(phone)
            session(u ?: newUser(phone, "", inviter))
        },
        "base/appUser/loginWeChat" to {
            val openId = need("openId", "微信授权失败")
            val u = users.find { !it.deleted && it.openId == openId }
            if (u != null) mapOf("id" to u.id, "isBind" to "1", "token" to session(u))
            else {
                val temporary = "wx" + uuid()
                wxPending[temporary] = mapOf("openId" to openId, "nickname" to (str("nickname") ?: "微信用户"),
                    "headimgurl" to (str("headimgurl") ?: ""), "sex" to (str("sex") ?: "0"))
                mapOf("id" to "", "isBind" to "0", "token" to temporary)
            }
        },
        // 绑定手机号：with the temporary token of loginWeChat; binds the phone's account or makes one
        "base/appUser/setPhone" to {
            val wx = wxPending[token] ?: invalid()
            val phone = phone()
            var u = byPhone(phone)
            if (u != null && u.openId.isNotEmpty() && u.openId != wx["openId"]) fail("该手机号已绑定其他微信")
            val inviter = if (u == null) inviter(str("invitationCode")) else null
            checkCode(phone)
            if (u == null) u = newUser(phone, str("password") ?: "", inviter, wx.getValue("nickname")).apply {
                headImg = wx.getValue("headimgurl")
                gender = wx.getValue("sex").toIntOrNull()?.takeIf { it in 1..2 } ?: 0
            }
            u.openId = wx.getValue("openId")
            wxPending.remove(token)
            session(u)
        },
        "base/appUser/userInfo" to { userInfo(user) },
        // one field per call
        "base/appUser/updateUserInfo" to {
            val u = user
            when {
                str("headImg") != null -> u.headImg = str("headImg")!!
                str("name") != null -> u.name = str("name")!!
                str("birthday") != null -> {
                    val d = runCatching { LocalDate.parse(str("birthday")) }.getOrNull() ?: fail("请选择正确的生日")
                    u.birthday = d.toString()
                    if (u.constellation.isEmpty()) u.constellation = sign(d)
                }
                int("gender") != null -> u.gender = int("gender")!!
                int("height") != null -> u.height = int("height")!!
                num("weight") != null -> u.records += LocalDateTime.now() to kg(u, num("weight")!!)
                int("waistline") != null -> u.waistline = int("waistline")!!
                else -> fail("请选择要修改的内容")
            }
            null
        },
        "base/appUser/setUnit" to { user.unit = int("type") ?: fail("请选择单位"); null },
        // type 1 target weight, 2 current weight, in the user's unit
        "base/appUser/setWeight" to {
            val w = kg(user, num("weight") ?: fail("请选择体重"))
            when (int("type")) {
                1 -> user.targetKg = w
                2 -> user.records += LocalDateTime.now() to w
                else -> fail("类型错误")
            }
            null
        },
        "base/appUser/updatePassword" to {
            if (user.password.isNotEmpty() && user.password != str("password")?.lowercase()) fail("原密码错误")
            val password = need("newPassword", "请输入新密码")
            checkCode(user.phone)
            user.password = password
            null
        },
        "base/appUser/updatePhone" to {
            val phone = phone()
            if (byPhone(phone) != null) fail("该手机号已被使用")
            checkCode(phone)
            user.phone = phone
            null
        },
        "base/appUser/deleteAppUser" to { user.deleted = true; tokens.values.removeAll { it == user.id }; null },
        "base/appUser/getPhone" to { seed.servicePhone },
        "base/appUser/feedBack" to {
            feedbacks += mapOf("userId" to user.id, "content" to need("content", "请输入反馈内容"), "img" to (str("img") ?: ""))
            null
        },
        "base/appUser/useGuide" to { seed.guides.filter { g -> str("title")?.let { g["title"].orEmpty().contains(it) } ?: true } },
        "base/appUser/getAgreement" to { seed.agreements[str("type")] ?: fail("协议不存在") },
        "base/appUser/getPage" to {
            when (int("type")) {
                1 -> seed.splashImage
                2 -> seed.guideImage
                else -> fail("类型错误")
            }
        },
        "base/appUser/getNotice" to { seed.notices.filter { it.type == 1 }.minByOrNull { it.daysAgo }?.let { notice(it) } },
        "account/base/exploreWP/noticeDetail" to { notice(seed.notices.find { it.id == str("noId") } ?: fail("公告不存在")) },
        "account/base/exploreWP/exceptionDetail" to { notice(seed.notices.find { it.id == str("quesId") } ?: fail("内容不存在")) },
        "base/appUser/changeConstellation" to {
            user.constellation = need("consName", "请选择星座").takeIf { it in SIGNS } ?: fail("星座不存在")
            null
        },
        "base/appUser/constellation" to { str("consName")?.let { luck(it.takeIf { s -> s in SIGNS } ?: fail("星座不存在"), str("type") ?: "today") } },
        // 邀请
        "base/appUser/getBindingUserName" to { inviter(need("code", "请输入邀请码"))!!.name },
        "base/appUser/binding" to {
            val inviter = inviter(need("code", "请输入邀请码"))!!
            if (user.inviterId.isNotEmpty()) fail("你已经绑定过邀请人")
            if (inviter.id == user.id) fail("不能绑定自己的邀请码")
            if (inviter.inviterId == user.id) fail("不能绑定自己邀请的好友")
            user.inviterId = inviter.id
            null
        },
        "base/appUser/peopleList" to {
            mapOf("code" to user.code, "content" to seed.inviteRule, "id" to user.id,
                "invite" to (users.find { it.id == user.inviterId }?.name ?: ""),
                "people" to users.filter { !it.deleted && it.inviterId == user.id }.joinToString("、") { it.name })
        },
        // 钱包
        "base/appUser/getBankInfo" to { user.bank ?: (BANK + "name").associateWith { "" } },
        "base/appUser/updateBankCard" to {
            val bank = (BANK - "bankCardImg").associateWith { need(it, "请填写完整的银行卡信息") }
            if (!bank.getValue("bankCard").matches(Regex("\\d{12,19}"))) fail("请输入正确的银行卡号")
            user.bank = bank + mapOf("bankCardImg" to (str("bankCardImg") ?: ""), "name" to bank.getValue("accountName"))
            null
        },
        "base/appUser/wallet" to {
            mapOf("balance" to (user.balance * 100).roundToInt() / 100.0, "details" to page(byMonth(wallet), 20).map { line(it) })
        },
        "base/appUser/withdrawal" to { page(byMonth(withdrawals), 20).map { line(it) } },
        "base/appUser/Withdrawal" to {
            val money = num("money")?.takeIf { it > 0 } ?: fail("请输入提现金额")
            if (user.bank == null) fail("请先绑定银行卡")
            if (money > user.balance + 1e-9) fail("余额不足")
            user.balance -= money
            wallet += Line(user.id, "提现", -money, LocalDateTime.now())
            // No transfer takes place: the balance drops at once, and the withdrawal line keeps
            // the state 审核中 because nothing here ever changes it.
            withdrawals += Line(user.id, "提现", money, LocalDateTime.now(), "审核中")
            null
        },
        // type 1 all, 2 used, 3 unused, 4 expired
        "base/appUser/couponList" to {
            val state = mapOf(2 to "2", 3 to "1", 4 to "3")[int("type") ?: 1]
            page(coupons.filter { it.userId == user.id && (state == null || state(it) == state) }.sortedByDescending { it.received }, 20).map { coupon(it) }
        },
        // 课程
        "base/sports/getBanner" to { seed.banners.sortedBy { it.sort } },
        "base/sports/getList" to {
            val mine = seed.courses.filter { it.typeId in user.boughtTypes }
            mapOf("fitnessType" to seed.types.map { item(it.id, it.name, it.id in user.boughtTypes) },
                "fitnessPosition" to seed.positions.map { p -> item(p.id, p.name, mine.any { p.name in it.positions }) },
                "difficulty" to (1..5).map { d -> item(d, "H$d", mine.any { it.difficulty == d }) },
                "time" to TIMES.mapIndexed { i, name -> item(i + 1, name, mine.any { it.timeId == i + 1 }) })
        },
        "base/sports/courseSearch" to { page(filter(seed.courses)).map { course(it, user) } },
        "base/sports/myCourse" to { page(filter(seed.courses.filter { it.typeId in user.boughtTypes })).map { course(it, user) } },
        "base/appUser/collectCourse" to { page(filter(user.collected.reversed().mapNotNull { id -> seed.courses.find { it.id == id } })).map { course(it, user) } },
        "api/app/course/querySearchCourseList" to {
            val all = seed.courses.filter { c -> str("conditions")?.let { c.courseName.contains(it) } ?: true }
            val size = int("size") ?: 20
            all.drop(((int("current") ?: 1).coerceAtLeast(1) - 1) * size).take(size).map { course(it, user) }
        },
        "base/sports/courseDetail" to {
            val c = course(str("courseId"))
            course(c, user) + mapOf("isBuy" to (if (c.typeId in user.boughtTypes) 1 else 0), "pageNum" to "1", "pageSize" to "10",
                "price" to f2(type(c.typeId).price), "videos" to c.videos.map { video(c, it) },
                "recommendCourse" to seed.courses.filter { it != c }.sortedBy { if (it.typeId == c.typeId) 0 else 1 }.take(4).map { course(it, user) })
        },
        "base/sports/collectCourse" to { course(str("courseId")).let { if (!user.collected.remove(it.id)) user.collected += it.id }; null },
        "base/sports/buyCourse" to {
            val c = course(str("courseId"))
            if (c.typeId in user.boughtTypes) fail("您已购买该课程")
            mapOf("id" to c.id, "typeName" to type(c.typeId).name, "amount" to type(c.typeId).price,
                "packageListVOList" to seed.packages.filter { it.typeId == c.typeId }.map { p ->
                    mapOf("id" to p.id, "packageName" to p.packageName, "price" to p.price, "amount" to p.types.sumOf { type(it).price },
                        "recommendCourse" to (p.types - c.typeId).map { mapOf("typeName" to type(it).name) })
                },
                "couponVOList" to coupons.filter { it.userId == user.id && state(it) == "1" }.map { coupon(it) })
        },
        // buyType 1 a course's whole type (id = course id), 2 a package (id = package id), 3 recharge (orderMoney)
        "base/sports/order" to {
            val buyType = int("buyType") ?: fail("购买类型错误")
            val (types, price, gift) = when (buyType) {
                1 -> course(str("id")).let { Triple(listOf(it.typeId), type(it.typeId).price, false) }
                2 -> (seed.packages.find { it.id == str("id") } ?: fail("课包不存在")).let { Triple(it.types, it.price, it.gift) }
                3 -> Triple(listOf<Int>(), num("orderMoney")?.takeIf { it > 0 } ?: fail("请输入充值金额"), false)
                else -> fail("购买类型错误")
            }
            if (buyType != 3 && user.boughtTypes.containsAll(types)) fail("您已购买该课程")
            val coupon = str("couponId")?.let { id -> coupons.find { it.id == id && it.userId == user.id && state(it) == "1" } ?: fail("优惠券不可用") }
            if (coupon != null && (buyType == 3 || price < coupon.kind.money)) fail("未达到优惠券使用条件")
            val order = Order(nextId(), user.id, buyType, types, max(0.0, price - (coupon?.kind?.reduction ?: 0.0)), coupon, gift)
            orders[order.id] = order
            mapOf("id" to order.id)
        },
        // payType 1 WeChat, 2 Alipay (answer what the app hands to their SDKs; the order stays unpaid), 3 balance
        "base/sports/pay" to {
            val order = orders[str("id")]?.takeIf { it.userId == user.id } ?: fail("订单不存在")
            if (order.paid) fail("订单已支付")
            if (order.coupon?.used == true) fail("优惠券已使用")
            when (int("payType")) {
                3 -> {
                    if (order.buyType == 3) fail("充值请使用微信或支付宝")
                    if (user.balance + 1e-9 < order.money) fail("余额不足")
                    user.balance -= order.money
                    wallet += Line(user.id, "购买课程", -order.money, LocalDateTime.now())
                    complete(order)
                    mapOf<String, String>()
                }
                2 -> mapOf("orderInfo" to "app_id=stand-in&out_trade_no=${order.id}&total_amount=${f2(order.money)}&subject=jkfit")
                // Unlike WeChat Pay, where the prepayId comes from its order call and the merchant
                // signs the request fields, here prepayId is built from the order id, appId is a
                // fixed text, and sign is an MD5 of order id and money alone.
                1 -> mapOf("appId" to "YOUR_WECHAT_APP_ID", "partnerId" to "stand-in", "prepayId" to "wx${order.id}",
                    "packageValue" to "Sign=WXPay", "nonceStr" to uuid().take(16), "timeStamp" to (System.currentTimeMillis() / 1000).toString(),
                    "sign" to md5("${order.id}|${order.money}"))
                else -> fail("请选择支付方式")
            }
        },
        // the coupon a paid order granted; info "1" when a gift waits for the delivery address
        "base/sports/success" to {
            val order = orders[str("orderId")]?.takeIf { it.userId == user.id } ?: fail("订单不存在")
            if (!order.paid) fail("订单未支付")
            (order.granted?.let { coupon(it) } ?: mapOf("couponId" to "")) + ("info" to if (order.gift) "1" else "0")
        },
        "base/sports/riskInfo" to {
            val bmi = bmi(user, user.records.lastOrNull()?.second)
            mapOf("state" to (if (bmi == null || bmi < 18.5 || bmi >= 28 || (age(user) ?: 0) >= 60) 1 else 0), "riskInfo" to seed.riskInfo)
        },
        // 训练：progress kept by exit, given back by startTrain
        "base/sports/startTrain" to {
            val c = course(str("courseId"))
            if (c.isFree != 1 && c.typeId !in user.boughtTypes) fail("请先购买课程")
            val saved = user.progress[c.id]
            mapOf("videos" to c.videos.map { video(c, it) }, "beforeVideoId" to (saved?.first ?: c.videos.first().id),
                "beforeTime" to (saved?.second ?: 0), "realTime" to (saved?.third ?: 0))
        },
        "base/sports/exit" to {
            val c = course(str("courseId"))
            val v = c.videos.find { it.id == str("courseVideoId") } ?: fail("视频不存在")
            user.progress[c.id] = Triple(v.id, (str("beforeTime")?.toLongOrNull() ?: 0L).coerceIn(0, v.time.toLong()).toInt(), int("realTime") ?: 0)
            null
        },
        "base/sports/completeInfo" to {
            val c = course(str("courseId"))
            user.progress.remove(c.id)
            user.trained += LocalDate.now()
            finish(c, streak(user.trained), listOf(), null)
        },
        // a coupon on every clockInRewardDays-th day in a row
        "base/sports/clockIn" to {
            val c = course(str("courseId"))
            if (LocalDate.now() !in user.trained) fail("请先完成训练")
            if (!user.clocked.add(LocalDate.now())) fail("今日已打卡")
            user.clockIn++
            val days = streak(user.clocked)
            val every = seed.clockInRewardDays
            val got = if (days % every == 0) listOfNotNull(grant(user, seed.clockInCoupon, "3")) else listOf()
            finish(c, days, got.map { coupon(it) }, (every - days % every).toString())
        },
        "account/api/startCource/queryPhysical" to {
            if (str("stuID") != user.id) fail("报告不存在")
            val kg = user.records.lastOrNull()?.second
            val bmi = bmi(user, kg)
            mapOf("height" to (if (user.height > 0) user.height.toString() else ""), "weight" to (kg?.let { f2(it) } ?: ""),
                "bmi" to (bmi?.let { f1(it) } ?: ""), "bodyStatus" to state(bmi), "urls" to seed.reportImages)
        },
        // 收货地址
        "base/sports/getProvince" to { seed.provinces.map { mapOf("id" to it.id, "name" to it.name) } },
        "base/sports/getCity" to { (seed.provinces.find { it.id == str("id") } ?: fail("省份不存在")).cities.map { mapOf("id" to it.id, "name" to it.name) } },
        "base/sports/setAddress" to {
            val address = ADDRESS.associateWith { need(it, "请填写完整的收货信息") }
            if (!address.getValue("recipientPhone").matches(PHONE)) fail("请输入正确的手机号")
            val province = seed.provinces.find { it.id == address["provinceCode"] } ?: fail("请选择省份")
            if (province.cities.none { it.id == address["cityCode"] }) fail("请选择城市")
            user.address = address
            null
        },
        "base/sports/getAddress" to { user.address ?: ADDRESS.associateWith { "" } },
        // 发现
        "base/find/findList" to {
            page(posts().filter { p -> str("userNameOrTitle")?.let { p.title.contains(it) || userOf(p.userId).name.contains(it) } ?: true }, 20)
                .map { dynamic(it, user) }
        },
        "base/appUser/myFind" to { page(posts().filter { it.userId == user.id }, 20).map { dynamic(it, user) } },
        "base/find/findDetail" to { dynamic(post(str("id")), user) },
        "base/find/addFind" to {
            val title = need("title", "请输入标题")
            val content = need("content", "请输入内容")
            posts += Post(nextId(), user.id, title, content, str("img") ?: "", str("coverImage") ?: "", str("video") ?: "")
            null
        },
        "base/appUser/deleteFind" to {
            val p = post(str("findId"))
            if (p.userId != user.id) fail("只能删除自己的动态")
            posts.remove(p)
            comments.removeAll { it.findId == p.id }
            null
        },
        "base/find/findCommentList" to {
            val p = post(str("id"))
            page(comments.filter { it.findId == p.id && it.pid == "0" }.sortedByDescending { it.time }, 20).map { comment(it, user) }
        },
        "base/find/findCommentListOne" to { page(replies(comment(str("id"))), 20).map { reply(it) } },
        // pid "0" comments on the post, else replies under comment pid; replyCommentId may name the reply answered
        "base/find/addComment" to {
            val p = post(str("findId"))
            val content = need("content", "请输入评论内容")
            val pid = str("pid") ?: "0"
            val top = if (pid == "0") null else comment(pid).takeIf { it.findId == p.id && it.pid == "0" } ?: fail("评论不存在")
            val answered = str("replyCommentId")?.takeIf { it != pid }?.let { comment(it) }
            val c = Comment(nextId(), p.id, pid, user.id, content, answered?.let { userOf(it.userId).name } ?: "")
            comments += c
            notify(answered?.userId ?: top?.userId ?: p.userId, 2, p, top?.id ?: c.id, content, answered?.content ?: top?.content ?: p.title)
            null
        },
        // type 1 the post id, 2/3 the comment or reply findCommentId; a second like takes it back
        "base/find/Like" to {
            val p = post(str("id"))
            if ((int("type") ?: 1) == 1) {
                if (!p.likes.remove(user.id)) {
                    p.likes += user.id
                    notify(p.userId, 3, p, "", "赞了你的动态", p.title)
                }
            } else {
                val c = comment(str("findCommentId"))
                if (!c.likes.remove(user.id)) {
                    c.likes += user.id
                    notify(c.userId, 3, p, if (c.pid == "0") c.id else c.pid, "赞了你的评论", c.content)
                }
            }
            null
        },
        "base/find/report" to {
            val id = need("id", "举报对象不存在")
            val content = need("content", "请输入举报理由")
            if (int("type") == 1) post(id) else comment(id)
            reports += mapOf("userId" to user.id, "id" to id, "type" to (str("type") ?: ""), "content" to content)
            null
        },
        "base/find/messageList" to {
            val list = page(messages.filter { it.userId == user.id }.sortedByDescending { it.time }, 20)
            list.map { msg(it) }.also { list.forEach { it.read = true } }
        },
        "base/find/messageCount" to { messages.count { it.userId == user.id && !it.read } },
    )

    // ---- state helpers

    private fun nextId() = (++lastId).toString()
    private fun uuid() = UUID.randomUUID().toString().replace("-", "")
    private fun invalid(): Nothing = throw Fail("TOKEN_INVALID", 600)
    private fun byPhone(phone: String) = users.find { it.phone == phone && !it.deleted }
    private fun userOf(id: String) = users.first { it.id == id }
    private fun kind(id: String) = seed.couponKinds.find { it.id == id }
    private fun type(id: Int) = seed.types.first { it.id == id }
    private fun course(id: String?) = seed.courses.find { it.id == id } ?: fail("课程不存在")
    private fun post(id: String?) = posts.find { it.id == id } ?: fail("动态不存在")
    private fun comment(id: String?) = comments.find { it.id == id } ?: fail("评论不存在")
    private fun posts() = posts.filter { !userOf(it.userId).deleted }.sortedByDescending { it.time }
    private fun replies(c: Comment) = comments.filter { it.pid == c.id }.sortedBy { it.time }

    private fun session(u: User) = uuid().also { tokens[it] = u.id }

    private fun Req.phone() = need("phone", "请输入手机号").also { if (!it.matches(PHONE)) fail("请输入正确的手机号") }

    /** The code must be the last one sent to [phone]; it is used up once it matched. */
    private fun Req.checkCode(phone: String) {
        if (str("code") == null || sms[phone] != str("code")) fail("验证码错误")
        sms.remove(phone)
    }

    /** The user an invite code (or the inviter's phone) names; null when none was given. */
    private fun inviter(code: String?) = code?.let { c -> users.find { !it.deleted && (it.code.equals(c, true) || it.phone == c) } ?: fail("邀请码不存在") }

    private fun newUser(phone: String, password: String, inviter: User?, name: String = "用户" + phone.takeLast(4)): User {
        var code: String
        do code = (1..6).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("") while (users.any { it.code == code })
        val u = User(id = nextId(), phone = phone, password = password, name = name, code = code, inviterId = inviter?.id ?: "")
        users += u
        grant(u, seed.registerCoupon, "1")
        return u
    }

    private fun grant(u: User, kindId: String, receiveType: String): CouponRec? {
        val kind = kind(kindId) ?: return null
        val today = LocalDate.now()
        return CouponRec(nextId(), kind, u.id, today, today.plusDays(kind.days.toLong()), LocalDateTime.now(), receiveType).also { coupons += it }
    }

    private fun state(c: CouponRec) = when {
        c.used -> "2"
        c.end.isBefore(LocalDate.now()) -> "3"
        else -> "1"
    }

    private fun complete(order: Order) {
        val u = userOf(order.userId)
        order.paid = true
        if (order.buyType == 3) {
            u.balance += order.money
            wallet += Line(u.id, "充值", order.money, LocalDateTime.now())
            return
        }
        u.boughtTypes += order.types
        order.coupon?.used = true
        order.granted = grant(u, seed.purchaseCoupon, "2")
    }

    /** A message for [to] about what this request's user did on post [p]; none for one's own. */
    private fun Req.notify(to: String, type: Int, p: Post, commentId: String, content: String, replied: String) {
        if (to != user.id) messages += Message(nextId(), to, type, user.id, p.id, commentId, p.title, content, replied, LocalDateTime.now())
    }

    /** Days in a row up to today. */
    private fun streak(days: Set<LocalDate>): Int {
        var d = LocalDate.now()
        var n = 0
        while (d in days) { n++; d = d.minusDays(1) }
        return n
    }

    private fun Req.byMonth(lines: List<Line>) = lines.filter { l ->
        l.userId == user.id && (int("year")?.let { l.time.year == it } ?: true) && (int("month")?.let { l.time.monthValue == it } ?: true)
    }.sortedByDescending { it.time }

    private fun Req.filter(list: List<Course>): List<Course> {
        val name = str("courseName")
        val difficulty = csv("difficulty1")
        val positions = csv("positionName1")
        val time = csv("time")
        val types = csv("typeIds1")
        return list.filter { c ->
            (name == null || c.courseName.contains(name)) && (difficulty == null || c.difficulty.toString() in difficulty) &&
                (positions == null || c.positions.any { it in positions }) && (time == null || c.timeId.toString() in time) &&
                (types == null || c.typeId.toString() in types)
        }
    }

    // ---- JSON in the app's entity property names

    private fun item(id: Int, name: String, use: Boolean) = mapOf("id" to id, "name" to name, "isUse" to if (use) 1 else 0)

    private fun course(c: Course, u: User) = mapOf("courseName" to c.courseName, "coverImg" to c.coverImg, "difficulty" to c.difficulty,
        "id" to c.id, "introduce" to c.introduce, "isFree" to c.isFree, "isCollect" to (if (c.id in u.collected) "1" else "0"),
        "minute" to (c.seconds / 60).toString(), "second" to (c.seconds % 60).toString(), "time" to "${(c.seconds + 30) / 60}分钟",
        "typeName" to type(c.typeId).name)

    private fun video(c: Course, v: Video) = mapOf("courseId" to c.id, "courseVideo" to v.courseVideo, "id" to v.id, "isDelete" to 0,
        "minute" to v.time / 60, "second" to v.time % 60, "time" to v.time, "videoName" to v.videoName)

    private fun finish(c: Course, days: Int, got: List<Any>, time: String?) =
        mapOf("coverImg" to c.coverImg, "courseName" to c.courseName, "clockIn" to days, "couponVOS" to got, "time" to time)

    private fun coupon(c: CouponRec) = mapOf("couponId" to c.kind.id, "id" to c.id, "endTime" to c.end.toString(), "info" to "",
        "isUse" to (if (c.used) "1" else "0"), "money" to f2(c.kind.money), "name" to c.kind.name, "receiveTime" to c.received.format(DT),
        "receiveType" to c.receiveType, "reduction" to f2(c.kind.reduction), "startTime" to c.start.toString(), "state" to state(c),
        "userId" to c.userId, "useful" to (state(c) == "1"))

    private fun line(l: Line) = mapOf("amount" to (if (l.amount > 0 && l.state.isEmpty()) "+" else "") + f2(l.amount),
        "insertTime" to l.time.format(DT), "reason" to "", "state" to l.state, "type" to l.type)

    private fun notice(n: Notice): Map<String, String> {
        val time = LocalDate.now().minusDays(n.daysAgo).toString()
        return mapOf("content" to n.image, "time" to time, "noticeTitle" to n.title, "noticeTime" to time, "noticeContents" to n.contents,
            "quesTitle" to n.title, "quesTime" to time, "quesContents" to n.contents)
    }

    private fun dynamic(p: Post, viewer: User): Map<String, Any> {
        val author = userOf(p.userId)
        return mapOf("id" to p.id, "userId" to p.userId, "headImg" to author.headImg, "userName" to author.name, "title" to p.title,
            "content" to p.content, "video" to p.video, "coverImage" to p.coverImage, "img" to p.img, "insertTime" to p.time.format(DT),
            "likeCount" to p.likes.size, "isLike" to (if (viewer.id in p.likes) "1" else "0"),
            "comment" to comments.count { it.findId == p.id }, "clockIn" to author.clockIn)
    }

    private fun comment(c: Comment, viewer: User): Map<String, Any> {
        val author = userOf(c.userId)
        return mapOf("id" to c.id, "userId" to c.userId, "headImg" to author.headImg, "userName" to author.name, "content" to c.content,
            "insertTime" to c.time.format(DT), "replyUserId" to c.userId, "likeCount" to c.likes.size,
            "isLike" to (if (viewer.id in c.likes) "1" else "0"), "commentList" to replies(c).map { reply(it) })
    }

    private fun reply(r: Comment): Map<String, String> {
        val author = userOf(r.userId)
        return mapOf("id" to r.id, "userId" to r.userId, "headImg" to author.headImg, "userName" to author.name,
            "replyUserName" to r.replyUserName, "content" to r.content, "insertTime" to r.time.format(DT))
    }

    private fun msg(m: Message): Map<String, Any> {
        val from = users.find { it.id == m.fromId }
        return mapOf("content" to m.content, "findCommentId" to m.findCommentId, "findId" to m.findId, "headImg" to (from?.headImg ?: ""),
            "id" to m.id, "insertTime" to m.time.format(DT), "isRead" to (if (m.read) 1 else 0),
            "isTurn" to (if (posts.any { it.id == m.findId }) 1 else 0), "replayContent" to m.replayContent, "title" to m.title,
            "type" to m.type, "userName" to (from?.name ?: "系统通知"))
    }

    // ---- body figures: weights are kept in kg and shown in the user's unit (1 公斤, 2 斤, 3 磅)

    private fun factor(u: User) = when (u.unit) { 2 -> 2.0; 3 -> 2.20462; else -> 1.0 }
    private fun kg(u: User, value: Double) = value / factor(u)
    private fun age(u: User) = runCatching { Period.between(LocalDate.parse(u.birthday), LocalDate.now()).years }.getOrNull()
    private fun bmi(u: User, kg: Double?) = if (kg == null || u.height <= 0) null else kg / (u.height / 100.0 * u.height / 100.0)
    private fun state(bmi: Double?) = when {
        bmi == null -> ""
        bmi < 18.5 -> "偏瘦"
        bmi < 24 -> "正常"
        bmi < 28 -> "超重"
        else -> "肥胖"
    }

    private fun userInfo(u: User): Map<String, Any> {
        val now = u.records.lastOrNull()?.second
        val before = u.records.getOrNull(u.records.size - 2)?.second
        val target = u.targetKg.takeIf { it > 0 }
        fun shown(kg: Double?) = kg?.let { f2(it * factor(u)) } ?: ""
        val bmi = bmi(u, now)
        val bmiBefore = bmi(u, before)
        val age = age(u)
        val known = now != null && u.height > 0 && age != null && u.gender in 1..2
        // Mifflin-St Jeor basal rate; body fat by Deurenberg
        val basal = if (known) 10 * now!! + 6.25 * u.height - 5 * age!! + (if (u.gender == 1) 5 else -161) else null
        val fat = if (known) 1.2 * bmi!! + 0.23 * age!! - (if (u.gender == 1) 10.8 else 0.0) - 5.4 else null
        return mapOf("age" to (age?.toString() ?: ""), "birthday" to u.birthday,
            "BMI" to (bmi?.let { f1(it) } ?: ""), "BMIInfo" to state(bmi),
            "calorie" to (basal?.let { (it * 1.375).roundToInt().toString() } ?: ""), "clockIn" to u.clockIn, "code" to u.code,
            "constellation" to u.constellation,
            "distanceBMI" to (if (bmi != null && bmiBefore != null) f1(bmi - bmiBefore) else ""),
            "distanceBefore" to (if (now != null && before != null) shown(now - before) else ""),
            "distanceTarget" to (if (now != null && target != null) shown(now - target) else ""),
            "gender" to (if (u.gender == 0) "" else u.gender.toString()), "headImg" to u.headImg,
            "height" to (if (u.height > 0) u.height.toString() else ""), "id" to u.id, "index" to (basal?.roundToInt()?.toString() ?: ""),
            "name" to u.name, "nowDate" to LocalDate.now().toString(), "percentage" to (fat?.let { f1(it) + "%" } ?: ""),
            "recordTime" to (u.records.lastOrNull()?.first?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) ?: ""),
            "target" to shown(target), "tips" to (seed.tips[state(bmi)] ?: ""), "unit" to u.unit.toString(), "phone" to u.phone,
            "waistline" to (if (u.waistline > 0) u.waistline.toString() else ""), "weight" to shown(now),
            "weightTrend" to u.records.takeLast(5).map { mapOf("time" to it.first.format(DateTimeFormatter.ofPattern("MM.dd")), "weight" to (it.second * factor(u) * 100).roundToInt() / 100.0) })
    }

    // ---- horoscope: the seed's texts, picked the same way for a sign, period and date

    private fun sign(d: LocalDate): String {
        val i = SIGN_STARTS.indexOfLast { d.monthValue * 100 + d.dayOfMonth >= it }
        return if (i < 0) "摩羯座" else SIGNS_FROM_JANUARY[i]
    }

    private fun luck(sign: String, type: String): Map<String, String> {
        val d = LocalDate.now()
        val cn = DateTimeFormatter.ofPattern("yyyy年MM月dd日")
        val date = when (type) {
            "today" -> d.format(cn)
            "tomorrow" -> d.plusDays(1).format(cn)
            "week" -> d.with(DayOfWeek.MONDAY).format(cn) + "-" + d.with(DayOfWeek.SUNDAY).format(cn)
            "month" -> "${d.year}年${d.monthValue}月"
            "year" -> "${d.year}年"
            else -> fail("类型错误")
        }
        val r = Random("$sign|$type|$date".hashCode().toLong())
        fun pick(key: String) = seed.horoscope[key].orEmpty().let { if (it.isEmpty()) "" else it[r.nextInt(it.size)] }
        val daily = type == "today" || type == "tomorrow"
        fun index(key: String) = if (daily) "${60 + r.nextInt(40)}%" else pick(key)
        return mapOf("name" to sign, "datetime" to date, "summary" to pick("summaries"), "all" to (if (daily) index("") else ""),
            "love" to index("love"), "money" to index("money"), "work" to index("work"), "health" to index("health"), "job" to pick("job"),
            "color" to (if (daily) pick("colors") else ""), "number" to (if (daily) "${1 + r.nextInt(9)}" else ""),
            "qFriend" to (if (daily) (SIGNS - sign)[r.nextInt(SIGNS.size - 1)] else ""))
    }

    companion object {
        private val PHONE = Regex("1\\d{10}")
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val TIMES = listOf("小于10分钟", "10-20分钟", "大于20分钟")
        private val BANK = listOf("accountName", "bankCard", "bankCardImg", "bankName", "bankPhone")
        private val ADDRESS = listOf("recipient", "recipientPhone", "province", "provinceCode", "city", "cityCode", "address")
        private val SIGNS = listOf("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座")
        private val SIGN_STARTS = listOf(120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222)
        private val SIGNS_FROM_JANUARY = listOf("水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座")

        private fun f1(d: Double) = String.format(Locale.US, "%.1f", d)
        private fun f2(d: Double) = String.format(Locale.US, "%.2f", d)
        private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Starts on a free port of 127.0.0.1; the API is at [baseUrl]. */
        fun start(): StandInServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            return StandInServer(http).also { server ->
                http.createContext("/app/") { server.handle(it) }
                http.start()
            }
        }
    }
}

private class Fail(msg: String, val code: Int = 500) : RuntimeException(msg)

private fun fail(msg: String): Nothing = throw Fail(msg)

/** One request's form and query values, the token header and, past the token check, its user. */
private class Req(val params: Map<String, String>, val token: String) {
    lateinit var user: User
    fun str(key: String) = params[key]?.trim()?.takeIf { it.isNotEmpty() }
    fun need(key: String, msg: String) = str(key) ?: fail(msg)
    fun int(key: String) = str(key)?.toIntOrNull()
    fun num(key: String) = str(key)?.toDoubleOrNull()
    fun csv(key: String) = str(key)?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
    fun <T> page(all: List<T>, size: Int = 10): List<T> {
        val pageSize = (int("pageSize") ?: size).coerceAtLeast(1)
        return all.drop(((int("pageNum") ?: 1).coerceAtLeast(1) - 1) * pageSize).take(pageSize)
    }
}

// ---- seed.json (read with Gson; every field has a default so absent keys keep it)

private class Seed(
    val servicePhone: String = "", val splashImage: String = "", val guideImage: String = "",
    val agreements: Map<String, String> = mapOf(), val pages: Map<String, String> = mapOf(),
    val inviteRule: String = "", val riskInfo: String = "", val reportImages: List<String> = listOf(),
    val tips: Map<String, String> = mapOf(), val couponKinds: List<CouponKind> = listOf(),
    val registerCoupon: String = "", val purchaseCoupon: String = "", val clockInCoupon: String = "", val clockInRewardDays: Int = 3,
    val types: List<Named> = listOf(), val positions: List<Named> = listOf(), val courses: List<Course> = listOf(),
    val packages: List<Package> = listOf(), val banners: List<Banner> = listOf(), val notices: List<Notice> = listOf(),
    val guides: List<Map<String, String>> = listOf(), val provinces: List<City> = listOf(),
    val horoscope: Map<String, List<String>> = mapOf(), val users: List<User> = listOf(),
    val posts: List<Post> = listOf(), val comments: List<Comment> = listOf()
)

private class CouponKind(val id: String = "", val name: String = "", val money: Double = 0.0, val reduction: Double = 0.0, val days: Int = 30)
private class Named(val id: Int = 0, val name: String = "", val price: Double = 0.0)
private class Video(val id: String = "", val videoName: String = "", val time: Int = 0, val courseVideo: String = "")
private class Package(val id: String = "", val packageName: String = "", val typeId: Int = 0, val types: List<Int> = listOf(), val price: Double = 0.0, val gift: Boolean = false)
private class Banner(val id: Int = 0, val name: String = "", val img: String = "", val jumpPage: String = "", val modelName: String = "", val pageName: String = "", val turnId: String = "", val sort: Int = 0)
private class Notice(val id: String = "", val type: Int = 1, val title: String = "", val contents: String = "", val image: String = "", val daysAgo: Long = 0)
private class City(val id: String = "", val name: String = "", val cities: List<City> = listOf())
private class SeedWeight(val daysAgo: Long = 0, val kg: Double = 0.0)
private class SeedCoupon(val kind: String = "", val startDay: Long = 0, val endDay: Long = 0, val used: Boolean = false)
private class SeedLine(val type: String = "", val amount: Double = 0.0, val daysAgo: Long = 0)

private class Course(
    val id: String = "", val courseName: String = "", val coverImg: String = "", val difficulty: Int = 1, val typeId: Int = 0,
    val isFree: Int = 0, val positions: List<String> = listOf(), val introduce: String = "", val videos: List<Video> = listOf()
) {
    val seconds get() = videos.sumOf { it.time }
    /** The app's duration filter: 1 under 10 minutes, 2 from 10 to 20, 3 over 20. */
    val timeId get() = when {
        seconds < 600 -> 1
        seconds <= 1200 -> 2
        else -> 3
    }
}

/** A user as seeded; the fields after collected are seed-only, in days before today (coupons: days from today). */
private class User(
    val id: String = "", var phone: String = "", var password: String = "", var name: String = "", var headImg: String = "",
    var gender: Int = 0, var birthday: String = "", var height: Int = 0, var waistline: Int = 0, var unit: Int = 1,
    var constellation: String = "", val code: String = "", var inviterId: String = "", var openId: String = "",
    var balance: Double = 0.0, var clockIn: Int = 0, var targetKg: Double = 0.0,
    val boughtTypes: MutableSet<Int> = HashSet(), val collected: MutableList<String> = ArrayList(),
    val clockInDays: List<Long> = listOf(), val trainDays: List<Long> = listOf(), val weights: List<SeedWeight> = listOf(),
    val coupons: List<SeedCoupon> = listOf(), val wallet: List<SeedLine> = listOf(), val messages: List<String> = listOf()
) {
    @Transient val clocked = TreeSet<LocalDate>()
    @Transient val trained = TreeSet<LocalDate>()
    @Transient val records = ArrayList<Pair<LocalDateTime, Double>>() // time, kg
    @Transient val progress = HashMap<String, Triple<String, Int, Int>>() // course id -> video id, seconds into it, seconds trained
    @Transient var address: Map<String, String>? = null
    @Transient var bank: Map<String, String>? = null
    @Transient var deleted = false
}

private class Post(
    val id: String = "", val userId: String = "", val title: String = "", val content: String = "", val img: String = "",
    val coverImage: String = "", val video: String = "", val daysAgo: Long = 0, val likes: MutableSet<String> = HashSet()
) {
    @Transient var time: LocalDateTime = LocalDateTime.now()
}

/** A comment (pid "0") or a reply under comment pid. */
private class Comment(
    val id: String = "", val findId: String = "", val pid: String = "0", val userId: String = "", val content: String = "",
    val replyUserName: String = "", val daysAgo: Long = 0, val likes: MutableSet<String> = HashSet()
) {
    @Transient var time: LocalDateTime = LocalDateTime.now()
}

private class CouponRec(
    val id: String, val kind: CouponKind, val userId: String, val start: LocalDate, val end: LocalDate,
    val received: LocalDateTime, val receiveType: String, var used: Boolean = false
)

/** A wallet line (amount signed) or a withdrawal (with its state). */
private class Line(val userId: String, val type: String, val amount: Double, val time: LocalDateTime, val state: String = "")

private class Message(
    val id: String, val userId: String, val type: Int, val fromId: String, val findId: String, val findCommentId: String,
    val title: String, val content: String, val replayContent: String, val time: LocalDateTime, var read: Boolean = false
)

private class Order(
    val id: String, val userId: String, val buyType: Int, val types: List<Int>, val money: Double, val coupon: CouponRec?,
    val gift: Boolean, var paid: Boolean = false, var granted: CouponRec? = null
)
