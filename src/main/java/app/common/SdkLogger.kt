package app.common

import android.util.Log

/** Tagged log lines of the VPN SDK: a format with its arguments, and an optional Throwable. */
class SdkLogger private constructor(private val tag: String) {

    fun log(throwable: Throwable?, format: String, vararg args: Any?) {
        Log.i(tag, text(format, args), throwable)
    }

    fun debug(throwable: Throwable?, format: String, vararg args: Any?) {
        Log.d(tag, text(format, args), throwable)
    }

    fun error(throwable: Throwable?, format: String, vararg args: Any?) {
        Log.e(tag, text(format, args), throwable)
    }

    private fun text(format: String, args: Array<out Any?>): String =
        if (args.isEmpty()) format else String.format(format, *args)

    companion object {
        @JvmStatic
        fun create(tag: String): SdkLogger = SdkLogger(tag)
    }
}
