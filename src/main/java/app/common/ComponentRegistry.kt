package app.common

import org.koin.core.context.GlobalContext

/** The SDK's singletons, read from the program's Koin graph. */
class ComponentRegistry private constructor() {

    /** The registered instance of [type], or null when the graph has none. */
    fun <T : Any> resolve(type: Class<T>, params: Map<String, Any?>? = null): T? =
        GlobalContext.getOrNull()?.getOrNull(type.kotlin)

    fun <T : Any> get(type: Class<T>, params: Map<String, Any?>?): T =
        resolve(type, params) ?: throw IllegalStateException("no ${type.name} registered")

    companion object {
        private val INSTANCE = ComponentRegistry()

        @JvmStatic
        fun instance(): ComponentRegistry = INSTANCE

        @JvmStatic
        fun getInstance(): ComponentRegistry = INSTANCE
    }
}
