package app.common

import android.util.Log

/** The app's logger; `remote` marks lines meant for the remote log too (kept local here). */
object Logger {
    @JvmStatic
    fun debug(tag: String, message: String, remote: Boolean) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun config(tag: String, message: String, remote: Boolean) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String, remote: Boolean) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String, remote: Boolean) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String, remote: Boolean) {
        Log.e(tag, message)
    }
}
