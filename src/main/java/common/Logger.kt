package common

import android.util.Log

/** Tag and message logger of the safe-Wi-Fi library. */
object Logger {
    fun log(tag: String, message: String, remote: Boolean) {
        Log.w(tag, message)
    }
}
