package app.common

import org.koin.core.context.GlobalContext

/** The program's classes by type, from the Koin graph the Application starts. */
object Injector {
    /** Throws IllegalStateException while no Koin graph is started. */
    @JvmStatic
    fun get(type: Class<*>): Any = GlobalContext.get().get(type.kotlin)

    @JvmStatic
    fun provider(type: Class<*>): Provider = object : Provider {
        override fun get(): Any = GlobalContext.get().get(type.kotlin)
    }
}
