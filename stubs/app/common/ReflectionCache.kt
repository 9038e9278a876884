// Stand-in for the protection tool's reflective look-up cache (outside code that cannot be had).
// It decodes and resolves nothing: a look-up answers null, a resolve by a hidden name throws.
package app.common

object ReflectionCache {
    /** Nothing was ever stored here: every look-up answers null. */
    @JvmStatic
    fun lookup(id: Int): Any? = null

    /** Would find a member by its hidden name; that name cannot be had, so this always throws. */
    @JvmStatic
    fun resolve(length: Int, key: Char, kind: Int, id: Int, isStatic: Boolean, name: String?,
                parameterTypes: Array<out Class<*>?>?): Any =
        throw IllegalStateException("ReflectionCache: member $id has a hidden name and cannot be resolved")
}
