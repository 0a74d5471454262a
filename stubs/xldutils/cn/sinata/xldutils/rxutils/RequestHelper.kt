// Stand-in for cn.sinata.xldutils.rxutils.RequestHelper: what a request's subscriber needs from
// the screen that made it (the context its messages are shown in).
package cn.sinata.xldutils.rxutils

import android.content.Context

interface RequestHelper {
    fun requestContext(): Context?
}
