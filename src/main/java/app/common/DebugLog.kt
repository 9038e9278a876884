package app.common

import android.util.Log

/** Debug log lines of the app. */
object DebugLog {
    @JvmStatic
    fun log(message: String, tag: String) {
        Log.d(tag, message)
    }
}
