package app.common

import org.koin.core.Koin
import java.util.concurrent.ConcurrentHashMap

/** Koin instances by id, for work that names the graph it runs in (input "koin_id"). */
object KoinRegistry {
    private val instances = ConcurrentHashMap<String, Koin>()

    fun register(id: String, koin: Koin) {
        instances[id] = koin
    }

    fun get(id: String?): Koin? = id?.let { instances[it] }
}
