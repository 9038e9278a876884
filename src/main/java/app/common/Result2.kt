package app.common

/** A result that is either a value or an error. */
sealed class Result2<out T, out E> {
    data class Success<out T>(val value: T) : Result2<T, Nothing>()
    data class Failure<out E>(val error: E) : Result2<Nothing, E>()
}
