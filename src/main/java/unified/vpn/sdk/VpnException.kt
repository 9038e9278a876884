package unified.vpn.sdk

/** An error of a VPN connection. */
open class VpnException(message: String?, cause: Throwable?) : Exception(message, cause)

/** A VPN transport's error, with the transport's error [code]. */
open class VpnTransportException(val code: Int, cause: Throwable?) : VpnException("transport error $code", cause)
