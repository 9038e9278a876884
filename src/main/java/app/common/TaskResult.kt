package app.common

/** The outcome of a scam-detection step or task, as it goes on the per-task result bus. */
sealed class TaskResult<out T, out E> {
    data class Success<out T>(val value: T) : TaskResult<T, Nothing>()
    data class Failure<out E>(val value: E) : TaskResult<Nothing, E>()
    data class Error(val message: String) : TaskResult<Nothing, Nothing>()
    data class Pending(val message: String) : TaskResult<Nothing, Nothing>()
    object Skipped : TaskResult<Nothing, Nothing>()
    class Loading<out T, out E> : TaskResult<T, E>()
}
