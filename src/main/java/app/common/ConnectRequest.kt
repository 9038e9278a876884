package app.common

/** A request to connect the VPN for a session. */
data class ConnectRequest(val sessionId: String) {
    class Builder(request: ConnectRequest) {
        var sessionId: String = request.sessionId

        fun build(): ConnectRequest = ConnectRequest(sessionId)
    }
}

/** The parameters of a VPN connection: the request it was made for. */
data class ConnectionParams(val request: ConnectRequest)
