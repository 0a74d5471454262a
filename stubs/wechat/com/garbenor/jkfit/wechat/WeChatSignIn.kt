// Stand-in for WeChat sign-in (the WeChat OpenSDK's registerApp + SendAuth request and the
// code -> openid/userinfo exchange). There is no WeChat app here: once registered, an
// authorisation hands back one stand-in WeChat user at once.
package com.garbenor.jkfit.wechat

/**
 * The WeChat user an authorisation hands back. sex: 1 male, 2 female, 0 unknown.
 */
data class WeChatUser(
        val openid: String,
        val nickname: String,
        val headimgurl: String,
        val sex: Int
)

object WeChatSignIn {
    private var appId: String? = null

    /**
     * The one user every authorisation answers with.
     */
    val user = WeChatUser("oStandInOpenId0001", "微信用户", "https://wx.example/headimg/standin.png", 1)

    /**
     * Done in JkApplication.initSdk, i.e. only after the user agreed to the terms.
     */
    fun register(appId: String) {
        this.appId = appId
    }

    /**
     * Calls back with the signed-in user, or with null while the app is not registered.
     */
    fun authorize(callback: (WeChatUser?) -> Unit) {
        callback(if (appId == null) null else user)
    }
}
