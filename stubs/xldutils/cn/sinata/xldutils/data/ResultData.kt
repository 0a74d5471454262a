// Stand-in for cn.sinata.xldutils.data.ResultData: the server's envelope {"code", "msg", "data"}.
package cn.sinata.xldutils.data

class ResultData<out T>(val code: Int = 0, val msg: String? = null, val data: T? = null)
