// Stand-in for the protection tool's salt source: any int does (the salts cancel).
package app.common

object IntProvider {
    fun next(): Int = 0
}
