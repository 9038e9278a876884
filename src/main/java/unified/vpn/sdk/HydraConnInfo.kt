/*
 * Collects a domain's IP addresses in insertion order; getIp yields the first one added.
 */
package unified.vpn.sdk

data class HydraConnInfo(
    val domain: String = "",
) {
    /**
     * Declared outside the constructor, so the data-class equals, hashCode and toString ignore it.
     */
    val allIps = ArrayList<String>()

    fun addIp(ip: String): Boolean = allIps.add(ip)

    fun isEmpty(): Boolean = allIps.isEmpty()

    fun getIp(): String = if (allIps.isEmpty()) "" else allIps[0]
}
