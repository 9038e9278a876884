package app.common

/** Reads and rewrites the request of a connection's parameters. */
class ProfileResolver {
    fun paramsBuilder(params: ConnectionParams): ConnectRequest.Builder = ConnectRequest.Builder(params.request)

    fun withRequest(params: ConnectionParams, request: ConnectRequest): ConnectionParams = params.copy(request = request)
}
