// Stand-in for the internet's captive-portal probe server (not rebuilt): it runs on this machine and answers
// a probe like the open internet (204, empty) or like a portal (its login page for the address asked).
package common

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class ProbeServer(private val portal: Boolean) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            if (portal) {
                val page = "<html><body>Sign in to reach ${exchange.requestURI}</body></html>".toByteArray()
                exchange.sendResponseHeaders(200, page.size.toLong())
                exchange.responseBody.use { it.write(page) }
            } else {
                exchange.sendResponseHeaders(204, -1)
                exchange.close()
            }
        }
        server.start()
    }

    /** The probe address on this machine. */
    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}/probe"

    override fun close() {
        server.stop(0)
    }
}
