/*
 * Collects app-wide constants: a log tag, a launch flag name, third-party app keys and ids, a page
 * size, key names for user fields, numeric event codes and method name strings.
 */
package com.garbenor.jkfit.utils

object Const {
    const val Tag = "JKLog"//debug log tag
    const val FIRST_LAUNCH = "isFirst"

    const val APP_KEY= "YOUR_APP_KEY"
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    const val WX_SECRET = "YOUR_WX_SECRET"

    const val QQ_APP_ID = "YOUR_QQ_APP_ID"
    const val QQ_SECRET = "YOUR_QQ_SECRET"

    const val UMENG_KEY = "YOUR_UMENG_KEY"
    const val PAGE_SIZE = 20
    /**
     * These are key names under which user fields are kept, not the user data itself.
     */
    object User{
        const val TOKEN = "token"
        const val APP_ID = "appid"
        const val USER_ID = "userId"
        const val IS_AGREE = "isAgree"
        const val IS_READ = "isRead"
        const val USER_HEAD = "userHead"
        const val USER_NAME = "userName"
        const val USER_PHONE = "userPhone"
        const val USER_PWD = "pwd"
    }
    /**
     * Event codes are plain ints, so each one must stay distinct. They are not in order:
     * SWITCH_DISCOVERY is 10, and 6, 7, 9 and 11 are unused.
     */
    object EventCode{
        const val CHANGE_STAR = 1
        const val REFRESH_COURSE = 2
        const val USER_INFO_CHANGED = 3
        const val SWITCH_HOME = 4
        const val CHANGE_STARTCLASS = 5

        const val CHANGE_COURSDATA = 8
        const val CHANGE_EXPLORE = 12
        const val REFRESH_DISCOVERY = 13
        const val REFRESH_USER_INFO = 14
        const val REFRESH_COMMENT = 15
        const val REFRESH_REPLY = 16
        const val REFRESH_MY_COURSE = 17
        const val REFRESH_WALLET = 18
        const val PRELOADED = 19
        const val SWITCH_DISCOVERY = 10
    }

    /**
     * Each value here matches its constant's name, except PING_RECEIVE, whose value is OK.
     */
    object Method{
        const val FERRY = "FERRY"
        const val PING_RECEIVE = "OK"
        const val ORDER_STATUS = "ORDER_STATUS"
        const val END_PUSH = "END_PUSH"
        const val REASSIGN = "REASSIGN"
        const val OFFLINE = "OFFLINE"
    }
}
