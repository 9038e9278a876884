package app.common

import android.content.Context

/** The SDK's process-wide start: keeps the application context it was initialised with. */
object AuxHolder {
    @Volatile
    var context: Context? = null
        private set

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
