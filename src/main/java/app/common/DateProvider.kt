package app.common

import kotlinx.coroutines.flow.StateFlow
import java.util.Date

/** A date the app tracks, as a flow, and its reset. */
interface DateProvider {
    val dateFlow: StateFlow<Result3<Date>>

    fun reset()
}

/** A value that may not be there yet. */
sealed class Result3<out T> {
    object Empty : Result3<Nothing>()

    data class Success<T>(val value: T) : Result3<T>()
}
