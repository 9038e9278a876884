package app.common

/** A result that is either a value or an error. */
sealed class ValueOrError<out T, out E> {
    data class Success<out T>(val value: T) : ValueOrError<T, Nothing>()
    data class Failure<out E>(val error: E) : ValueOrError<Nothing, E>()
}
