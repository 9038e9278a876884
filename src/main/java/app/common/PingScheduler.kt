package app.common

/** A scheduled session ping that can be stopped. */
interface PingScheduler {
    fun stop()
}
