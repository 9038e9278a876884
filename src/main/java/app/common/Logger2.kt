package app.common

import android.util.Log

/** A tagged logger of the VPN SDK. */
class Logger2 private constructor(private val tag: String) {
    fun error(throwable: Throwable, message: String) {
        Log.e(tag, message, throwable)
    }

    companion object KeyLookup {
        @JvmStatic
        fun create(tag: String): Logger2 = Logger2(tag)
    }
}
