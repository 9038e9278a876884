// Stand-in for the doorman backend's event API, where the app's analytics events go: the backend is not
// rebuilt, so each tracking event is written to the log as it was sent, and sent events are kept (`sent`).
package app.common

import android.util.Log
import org.json.JSONObject

class DoormanService {
    /** One event as it was handed over. */
    data class Event(val name: String, val payload: JSONObject?, val metadata: Any?, val overrideSession: Boolean)

    private val queued = mutableListOf<Event>()
    private val flushed = mutableListOf<Event>()

    /** The events flushed so far, oldest first. */
    val sent: List<Event>
        @Synchronized get() = flushed.toList()

    fun trackEvent(name: String, properties: JSONObject?, report: Any?, remote: Boolean) {
        Log.i(TAG, if (properties == null) name else "$name $properties")
    }

    /** Properties from key, value, key, value, ... */
    fun buildProperties(vararg keysAndValues: String): JSONObject {
        val properties = JSONObject()
        for (i in 0 until keysAndValues.size - 1 step 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1])
        }
        return properties
    }

    @Synchronized
    fun sendEvent(name: String, payload: JSONObject?, metadata: Any?, overrideSession: Boolean) {
        queued += Event(name, payload, metadata, overrideSession)
    }

    @Synchronized
    fun flush() {
        flushed += queued
        queued.clear()
    }

    private companion object {
        const val TAG = "DoormanService"
    }
}
