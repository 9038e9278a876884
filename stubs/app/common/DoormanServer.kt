// Stand-in for the doorman (service-discovery) server, which is not rebuilt: it runs on this machine, checks
// the basic credentials it was given, and answers from the request it got: an endpoint for each service asked
// for, at the version asked for, and the user of the client uuid sent.
package app.common

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

class DoormanServer(username: String, password: String) : AutoCloseable {
    /** One request as it arrived. */
    data class Request(val userAgent: String?, val clientId: String?, val transactionId: String?, val body: JSONObject)

    val requests = CopyOnWriteArrayList<Request>()

    private val credentials = "Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            exchange.requestHeaders.getFirst("X-Transaction-Id")?.let { exchange.responseHeaders.add("X-Transaction-Id", it) }
            val (status, answer) = if (exchange.requestHeaders.getFirst("Authorization") != credentials) {
                401 to "unauthorized"
            } else {
                val body = JSONObject(exchange.requestBody.bufferedReader().use { it.readText() })
                requests += Request(exchange.requestHeaders.getFirst("User-Agent"),
                    exchange.requestHeaders.getFirst("X-Client-Id"), exchange.requestHeaders.getFirst("X-Transaction-Id"), body)
                200 to answer(body)
            }
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun answer(request: JSONObject): String {
        val allowed = JSONObject()
        val services = request.getJSONObject("services")
        for (name in services.keys()) {
            val endpoint = JSONObject().put("ttl", 3600).put("renew_after", 1800)
                .put("service_url", "$baseUrl/$name/v${services.getInt(name)}")
            allowed.put(name, JSONObject().put("api", endpoint))
        }
        return JSONObject().put("allowed_apis", allowed).put("denied_apis", JSONArray())
            .put("user", JSONObject().put("user_uuid", request.optString("client_uuid")).put("permissions", JSONArray()))
            .toString()
    }

    private val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    /** The doorman's address on this machine. */
    val url: String
        get() = "$baseUrl/doorman"

    override fun close() {
        server.stop(0)
    }
}
