package app.common

/** Where a scan task stands, as it is shown to the task's subscriber. */
sealed class State {
    object Default : State()
    data class Started(val text: String) : State()
    data class Progress(val text: String, val value: Float) : State()
}

class StateHolder(val state: State) {
    override fun toString(): String = "StateHolder($state)"
}

data class Wrapper<out T>(val value: T, val extra: Any?)
