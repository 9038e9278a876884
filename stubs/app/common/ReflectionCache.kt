// Stand-in for the protection tool's reflective look-up cache (outside code that cannot be had).
// It decodes and resolves nothing: a look-up answers null, a resolve by a hidden name throws.
package app.common

object ReflectionCache {
    /** The cache by id; nothing is ever stored in it, so every look-up answers null. */
    @JvmField
    val METHODS: MutableMap<Int, Any> = java.util.concurrent.ConcurrentHashMap()

    @JvmStatic
    fun lookup(id: Int): Any? = METHODS[id]

    /** Would load a class by its hidden name; that name cannot be had, so this always throws. */
    @JvmStatic
    fun loadClass(length: Int, id: Int, key: Char): Any =
        throw IllegalStateException("ReflectionCache: class $id has a hidden name and cannot be loaded")

    /** Would find a member by its hidden name; that name cannot be had, so this always throws. */
    @JvmStatic
    fun resolve(length: Int, key: Char, kind: Int, id: Int, isStatic: Boolean, name: String?,
                parameterTypes: Array<out Class<*>?>?): Any =
        throw IllegalStateException("ReflectionCache: member $id has a hidden name and cannot be resolved")
}
