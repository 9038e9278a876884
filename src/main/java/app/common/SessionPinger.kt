package app.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation

/** Pings the VPN session with [ping] on [scope]; after each ping it runs [onPing]. */
class SessionPinger(val scope: CoroutineScope, private val ping: suspend () -> Unit) {
    @Volatile
    var pingJob: Job? = null

    @Volatile
    var onPing: Runnable = Runnable { }

    /** One ping, then [onPing]. */
    class PingTask(private val pinger: SessionPinger, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            logger.debug(null, "Ping session")
            pinger.ping()
            pinger.onPing.run()
        }
    }

    companion object {
        val logger: SdkLogger = SdkLogger.create("SessionPinger")
    }
}
