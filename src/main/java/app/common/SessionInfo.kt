package app.common

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation

/** The SDK's session events: each event Intent received is told to every observer. */
class SessionInfo {
    private val observers = CopyOnWriteArrayList<(Any) -> Unit>()

    fun addObserver(observer: (Any) -> Unit) {
        observers.add(observer)
    }

    /** Tells the observers of [info] about [intent]. */
    class SessionConnection(
        private val info: SessionInfo,
        private val intent: Intent,
        completion: Continuation<*>?,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            for (observer in info.observers) {
                observer(intent)
            }
        }
    }
}
