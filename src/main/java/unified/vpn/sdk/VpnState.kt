package unified.vpn.sdk

/** The state of the VPN connection. */
enum class VpnState {
    UNKNOWN,
    IDLE,
    CONNECTED,
}
