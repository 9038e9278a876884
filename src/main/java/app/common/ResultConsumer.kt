package app.common

/** Takes the network state read after a connectivity change. */
fun interface ResultConsumer {
    fun onResult(state: Int)
}
