package app.common

import android.net.LinkProperties

/** A copy of a network's link properties (interface, addresses, routes, DNS servers), compared to tell a change. */
class LinkSnapshot(properties: LinkProperties) {
    private val interfaceName: String? = properties.interfaceName
    private val addresses: List<String> = properties.linkAddresses.map { it.toString() }
    private val routes: List<String> = properties.routes.map { it.toString() }
    private val dnsServers: List<String> = properties.dnsServers.map { it.hostAddress ?: "" }

    fun sameAs(other: LinkSnapshot): Boolean =
        interfaceName == other.interfaceName && addresses == other.addresses && routes == other.routes &&
            dnsServers == other.dnsServers

    override fun toString(): String = "$interfaceName addresses=$addresses routes=$routes dns=$dnsServers"
}
