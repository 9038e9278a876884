// Stand-in for the protection tool's seed and salt sources (outside code that cannot be had): any int does,
// the dispatchers' salts cancel.
package app.common

object SeedProvider {
    @JvmStatic
    fun nextSeed(): Int = 0
}
