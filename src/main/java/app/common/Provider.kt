package app.common

/**
 * Hands out one of the program's classes when asked (see Injector.provider).
 */
interface Provider {
    fun get(): Any
}
