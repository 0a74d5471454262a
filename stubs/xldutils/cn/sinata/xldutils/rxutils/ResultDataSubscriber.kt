// Stand-in for cn.sinata.xldutils.rxutils.ResultDataSubscriber: unwraps the ResultData envelope.
// Code 200 goes to onSuccess, any other code to onError with the server's code and msg, and
// transport or parse failures to onError(-1, message).
package cn.sinata.xldutils.rxutils

import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.utils.myToast
import io.reactivex.subscribers.DisposableSubscriber

abstract class ResultDataSubscriber<T>(private val helper: RequestHelper) : DisposableSubscriber<ResultData<T>>() {

    abstract fun onSuccess(msg: String?, data: T?)

    /** Shows [msg] when [isShowToast] allows it. */
    open fun onError(code: Int, msg: String) {
        if (isShowToast()) helper.requestContext()?.myToast(msg)
    }

    open fun isShowToast(): Boolean = true

    override fun onNext(t: ResultData<T>) {
        if (t.code == 200) onSuccess(t.msg, t.data)
        else onError(t.code, t.msg ?: "")
    }

    override fun onError(t: Throwable) {
        onError(-1, t.message ?: t.javaClass.simpleName)
    }

    override fun onComplete() {
    }
}
