package app.common

import kotlinx.coroutines.flow.StateFlow
import java.util.Date

/** A date the app tracks, as a flow, and its reset. */
interface DateProvider {
    val dateFlow: StateFlow<ValueState<Date>>

    fun reset()
}

/** A value that may not be there yet. */
sealed class ValueState<out T> {
    object Empty : ValueState<Nothing>()

    data class Success<T>(val value: T) : ValueState<T>()
}
