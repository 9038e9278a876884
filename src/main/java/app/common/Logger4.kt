package app.common

import android.util.Log

/** The app's log facade; `remote` marks lines meant for the remote log too (kept local here). */
class Logger4 {
    fun log(tag: String, message: String, remote: Boolean) {
        Log.i(tag, message)
    }

    fun log(tag: String, message: String, throwable: Throwable?, remote: Boolean) {
        Log.w(tag, message, throwable)
    }

    fun logWarning(tag: String, message: String, remote: Boolean) {
        Log.w(tag, message)
    }

    companion object {
        @JvmField
        val instance = Logger4()

        /** The layer's call form: the op is the sum of the two keys (first and last arguments). */
        @JvmStatic
        fun dispatch(key: Int, saltOne: Int, saltTwo: Int, args: Array<Any?>, saltThree: Int, saltFour: Int,
                     keyTwo: Int): Any? {
            when (key + keyTwo) {
                3 -> (args[0] as Logger4).log(args[1] as String, args[2] as String, args[3] as Boolean)
                else -> throw IllegalArgumentException("Logger4: no op ${key + keyTwo}")
            }
            return null
        }
    }
}
