// Stand-in for cn.sinata.xldutils.utils.SPUtils: the app's key-value store over SharedPreferences.
// SPUtils.init(context) once (JkApplication.onCreate), then SPUtils.instance().
package cn.sinata.xldutils.utils

import android.content.Context
import android.content.SharedPreferences

class SPUtils private constructor(private val sp: SharedPreferences) {

    private var editor: SharedPreferences.Editor? = null

    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def

    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)

    /** Stages [value] under [key] until [apply]; null removes the key. */
    @Synchronized
    fun put(key: String, value: Any?): SPUtils {
        val e = edit()
        when (value) {
            null -> e.remove(key)
            is Boolean -> e.putBoolean(key, value)
            else -> e.putString(key, value.toString())
        }
        return this
    }

    @Synchronized
    fun remove(key: String): SPUtils {
        edit().remove(key)
        return this
    }

    /** Writes the staged changes; reads see them at once, the disk write follows. */
    @Synchronized
    fun apply() {
        editor?.apply()
        editor = null
    }

    private fun edit(): SharedPreferences.Editor = editor ?: sp.edit().also { editor = it }

    companion object {
        @Volatile
        private var sInstance: SPUtils? = null

        @JvmStatic
        fun init(context: Context) {
            val app = context.applicationContext ?: context
            sInstance = SPUtils(app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun instance(): SPUtils = sInstance ?: throw IllegalStateException("SPUtils.init(context) has not been called")
    }
}
