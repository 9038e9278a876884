package app.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/** Runs a request in [scope], again while it fails with an error that [onResult] calls retryable. */
class Aggregator(private val scope: CoroutineScope, private val onResult: (ScamError) -> Boolean) {
    var result: TaskResult<*, *>? = null
        private set

    suspend fun execute(block: suspend () -> TaskResult<*, *>) {
        repeat(MAX_ATTEMPTS) {
            val outcome = scope.async { block() }.await()
            result = outcome
            val error = (outcome as? TaskResult.Failure<*>)?.value
            if (error !is ScamError || !onResult(error)) return
        }
    }

    companion object {
        const val MAX_ATTEMPTS = 3
    }
}
