/*
 * A transport exception for WireGuard that carries an Int code and an optional cause. The
 * companion holds the negative codes, -100 down to -107, as JvmField values for Java callers, plus
 * three message strings for the forbidden cases.
 */
package unified.vpn.sdk

class WireguardTransportException : VpnTransportException {
    constructor(code : Int, cause: Throwable?) : super(code, cause)

    companion object {
        @JvmField
        val WIREGUARD_CONNECT_ERROR = -100
        @JvmField
        val WIREGUARD_CONNECTION_BROKEN = -101
        @JvmField
        val WIREGUARD_TRAFFIC_EXCEED = -102

        @JvmField
        val WIREGUARD_NEXT_HOP_UNAVAILABLE = -103
        @JvmField
        val WIREGUARD_BAD_REQUEST = -104
        @JvmField
        val WIREGUARD_FORBIDDEN_EXIT_NODE_MISSING = -105
        @JvmField
        val WIREGUARD_FORBIDDEN_TO_MANY_HOPS = -106
        @JvmField
        val WIREGUARD_FORBIDDEN_HOP_NOT_ALLOWED = -107

        const val CODE_WIREGUARD_FORBIDDEN_HOP_NOT_ALLOWED = "Hop is not allowed"
        const val CODE_WIREGUARD_FORBIDDEN_TO_MANY_HOPS = "Too many hops"
        const val CODE_WIREGUARD_FORBIDDEN_EXIT_NODE_MISSING = "It is not an exit node"
    }
}
