package app.common

import androidx.work.ListenableWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.UUID

/** How long to wait before the next attempt after a transport error; null when no attempt is left. */
interface BackoffPolicy {
    fun delayMillis(attempt: Int): Long?
}

/** Waits twice as long after each failed attempt. */
class ExponentialBackoffPolicy(private val firstDelayMillis: Long = 200, private val attempts: Int = 3) : BackoffPolicy {
    override fun delayMillis(attempt: Int): Long? = if (attempt < attempts) firstDelayMillis shl (attempt - 1) else null
}

/** Waits the same time after each failed attempt. */
class FixedBackoffPolicy(private val delayMillis: Long = 500, private val attempts: Int = 3) : BackoffPolicy {
    override fun delayMillis(attempt: Int): Long? = if (attempt < attempts) delayMillis else null
}

/** This installation's client id. */
class ClientIdProvider private constructor() {
    val clientId: String = UUID.randomUUID().toString()

    companion object {
        private val instance = ClientIdProvider()

        @JvmStatic
        fun getInstance(): ClientIdProvider = instance
    }
}

/**
 * Asks the doorman at [url] for the endpoints of the services named, at their versions: a POST with basic
 * credentials, the user agent and the client id; transport errors are tried again as [backoff] says, and the
 * last one is thrown as an IOException.
 */
class DoormanRequest(
    private val url: String,
    private val clientIdProvider: ClientIdProvider,
    private val userAgent: String,
    private val username: String,
    private val password: String,
    private val clientUuid: String?,
    private val clientPassword: String?,
    private val entsRegion: String?,
    private val region: String?,
    private val backoff: BackoffPolicy,
    private val worker: ListenableWorker,
    service: DoormanService,
) {
    class Response(val httpResult: Int, val responseText: Any?, val transactionId: String?) {
        var exceptionMessage: String? = null
    }

    suspend operator fun invoke(serviceVersions: HashMap<String, Int>): Response = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("client_id", clientIdProvider.clientId)
            .put("client_uuid", clientUuid)
            .put("client_password", clientPassword)
            .put("ents_region", entsRegion)
            .put("region", region)
            .put("services", JSONObject(serviceVersions as Map<*, *>))
            .toString()
        var attempt = 1
        var response: Response? = null
        while (response == null) {
            try {
                response = send(body)
            } catch (e: IOException) {
                val wait = backoff.delayMillis(attempt++)
                if (wait == null || worker.isStopped) {
                    throw e
                }
                delay(wait)
            }
        }
        response
    }

    private fun send(body: String): Response {
        val transactionId = UUID.randomUUID().toString()
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            val credentials = Base64.getEncoder().encodeToString("$username:$password".toByteArray())
            connection.setRequestProperty("Authorization", "Basic $credentials")
            connection.setRequestProperty("User-Agent", userAgent)
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("X-Client-Id", clientIdProvider.clientId)
            connection.setRequestProperty("X-Transaction-Id", transactionId)
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }
            return Response(code, text, connection.getHeaderField("X-Transaction-Id") ?: transactionId)
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 15_000
    }
}
