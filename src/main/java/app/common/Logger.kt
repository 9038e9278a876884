package app.common

import android.util.Log

/** Tag and message logger. */
object Logger {
    fun config(tag: String, message: String, remote: Boolean) {
        Log.i(tag, message)
    }
}
