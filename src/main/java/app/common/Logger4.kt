package app.common

import android.util.Log

/** Tag and message logger. */
object Logger4 {
    @JvmField
    val LOG: Logger4 = this

    fun write(tag: String, message: String, remote: Boolean) {
        Log.d(tag, message)
    }

    fun logWarning(tag: String, message: String, remote: Boolean) {
        Log.w(tag, message)
    }

    fun logError(tag: String, message: String, remote: Boolean) {
        Log.e(tag, message)
    }
}
