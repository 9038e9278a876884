package app.common

import android.util.Log

/** Tag and message logger; `remote` marks lines meant for the remote log too (kept local here). */
object LogWriter {
    @JvmField
    val LOG: LogWriter = this

    fun write(tag: String, message: String, remote: Boolean) {
        Log.d(tag, message)
    }

    fun write(tag: String, message: String, throwable: Throwable?, remote: Boolean) {
        Log.w(tag, message, throwable)
    }

    fun logWarning(tag: String, message: String, remote: Boolean) {
        Log.w(tag, message)
    }

    fun logError(tag: String, message: String, remote: Boolean) {
        Log.e(tag, message)
    }

    /** The dispatcher of the obfuscation layer: the op is the sum of the two keys (the salts cancel). */
    @JvmStatic
    fun dispatch(key: Int, salt1: Int, salt2: Int, args: Array<Any?>, salt3: Int, salt4: Int, check: Int): Any? =
        when (key + check) {
            3, 4 -> write(args[1] as String, args[2] as String, args[3] as Boolean)
            else -> throw IllegalArgumentException("LogWriter: no op ${key + check}")
        }
}
