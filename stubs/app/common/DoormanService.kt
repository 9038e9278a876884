// Stand-in for the events client of the backend (its server is not rebuilt): it keeps what it was sent.
package app.common

import org.json.JSONObject

class DoormanService {
    /** One event as it was handed over. */
    data class Event(val name: String, val payload: JSONObject?, val metadata: Any?, val overrideSession: Boolean)

    private val queued = mutableListOf<Event>()
    private val flushed = mutableListOf<Event>()

    /** The events flushed so far, oldest first. */
    val sent: List<Event>
        @Synchronized get() = flushed.toList()

    @Synchronized
    fun sendEvent(name: String, payload: JSONObject?, metadata: Any?, overrideSession: Boolean) {
        queued += Event(name, payload, metadata, overrideSession)
    }

    @Synchronized
    fun flush() {
        flushed += queued
        queued.clear()
    }
}
