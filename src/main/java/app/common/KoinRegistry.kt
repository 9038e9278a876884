package app.common

import java.util.concurrent.ConcurrentHashMap
import org.koin.core.Koin

/** Koin containers kept apart from the global one, by the `koin_id` that starts and workers carry. */
object KoinRegistry {
    private val containers = ConcurrentHashMap<String, Koin>()

    @JvmStatic
    fun register(id: String, koin: Koin) {
        containers[id] = koin
    }

    @JvmStatic
    fun get(id: String?): Koin? = id?.let { containers[it] }
}
