package app.common

import android.util.Log

/** Tag and message logger. */
object AppLogger {
    fun log(tag: String, message: String) {
        Log.w(tag, message)
    }
}
