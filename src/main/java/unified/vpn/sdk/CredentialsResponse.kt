package unified.vpn.sdk

/** The credentials a VPN connection was made with. */
class CredentialsResponse
