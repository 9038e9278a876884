package app.common

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The background thread that network state is read on. */
object ExecutorHolder {
    private val executor: Executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun getInstance(): Executor = executor
}
