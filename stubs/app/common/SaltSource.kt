// Stand-in for the protection tool's salt source: any int does, the salts cancel in the dispatchers.
package app.common

import kotlin.random.Random

object SaltSource {
    @JvmStatic
    fun next(): Int = Random.nextInt()
}
