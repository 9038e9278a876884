package app.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** The main thread, where results are handed on. */
object TaskExecutorProvider {
    private val executor: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }

    @JvmStatic
    fun getInstance(): Executor = executor
}
