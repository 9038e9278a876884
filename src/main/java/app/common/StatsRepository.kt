package app.common

import java.util.concurrent.atomic.AtomicReference

/** Holds the latest scan statistics that the telemetry upload sends. */
class StatsRepository {
    private val payload = AtomicReference<Any?>()

    fun record(statistics: Any?) {
        payload.set(statistics)
    }

    fun telemetryPayload(): Any? = payload.get()
}
