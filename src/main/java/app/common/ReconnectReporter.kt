package app.common

/** Reports a connection error: the connection to retry, the delay before it and the reason. */
interface ReconnectReporter {
    fun report(params: ConnectionParams, delayMillis: Long, reason: String)
}
