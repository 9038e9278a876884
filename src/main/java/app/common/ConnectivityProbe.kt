package app.common

/** The network state that connectivity changes are read from. */
interface ConnectivityProbe {
    fun isActive(): Boolean

    fun currentState(): Int
}
