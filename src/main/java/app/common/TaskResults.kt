package app.common

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The per-task result bus: each task id has its own stream; a late subscriber sees what was published. */
object TaskResults {
    private val streams = ConcurrentHashMap<String, MutableSharedFlow<TaskResult<*, *>>>()

    private fun stream(id: String) = streams.getOrPut(id) { MutableSharedFlow(replay = 64, extraBufferCapacity = 64) }

    @JvmStatic
    fun publish(id: String, result: TaskResult<*, *>) {
        stream(id).tryEmit(result)
    }

    @JvmStatic
    fun results(id: String): SharedFlow<TaskResult<*, *>> = stream(id)
}
