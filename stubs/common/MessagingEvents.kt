// Stand-in for the push library's analytics events (not rebuilt): a dismiss is written to the log.
package common

import android.os.Bundle
import android.util.Log

object MessagingEvents {
    @JvmStatic
    fun logDismiss(source: String, extras: Bundle?) {
        Log.d("MessagingEvents", "notification dismissed $source ${extras?.keySet()?.sorted()}")
    }
}
