package app.common

import android.os.Build

/** Platform facts in the layer's call form: the op is the sum of the two keys (third and last arguments). */
object PlatformInfo {
    @JvmStatic
    fun query(args: Array<Any?>, saltOne: Int, key: Int, saltTwo: Int, saltThree: Int, saltFour: Int, keyTwo: Int): Any =
        when (key + keyTwo) {
            0 -> Build.VERSION.SDK_INT
            else -> throw IllegalArgumentException("PlatformInfo: no op ${key + keyTwo}")
        }
}
