/*
 * Builds WireGuard credentials by asking a credentials API for a tunnel configuration and turning
 * it into a JSON payload. Its helpers are resolved from ComponentRegistry when the object is
 * built, with the API and device info bound to the given client. fetch builds a TunnelRequest from
 * the connect request, fetches the config, resolves custom params, serializes an AuthPayload and
 * may swap in a patched form. prepare does no work and release does nothing.
 */
package unified.vpn.sdk

import android.content.Context
import app.common.AuthPayload
import app.common.ClientInfo
import app.common.ComponentRegistry
import app.common.ConnectRequest
import app.common.ConnectionParams
import app.common.CredentialsApi
import app.common.CredentialsSource
import app.common.DeviceInfo
import app.common.JsonMapper
import app.common.ProfileResolver
import app.common.RouteHelper
import app.common.ServerEntry
import app.common.TunnelProtocol
import app.common.TunnelRequest
import java.util.concurrent.TimeUnit

/**
 * Credentials source for wireguard.
 */
class WireguardCredentialsSource(
    private val context: Context,
    clientInfo: ClientInfo,
) : CredentialsSource {

    private val jsonMapper: JsonMapper = ComponentRegistry.getInstance()
        .resolve(JsonMapper::class.java)
    private val credentialsApi: CredentialsApi = ComponentRegistry.getInstance()
        .resolve(CredentialsApi::class.java, mapOf("client" to clientInfo))
    private val deviceInfo: DeviceInfo =
        ComponentRegistry.getInstance().resolve(DeviceInfo::class.java, mapOf("client" to clientInfo))
    private val profileResolver: ProfileResolver = ComponentRegistry.getInstance()
        .resolve(ProfileResolver::class.java)

    /**
     * Succeeds with null, so callers get no prepared credentials from this source.
     */
    override suspend fun prepare(connectionParams: ConnectionParams): Result<CredentialsResponse?> {
        return Result.success(null)
    }

    override suspend fun fetch(
        clientInfo: ClientInfo,
        multiConfigHolder: MultiConfigHolder,
        customHeaders: Map<String, String>,
        request: ConnectRequest,
        throwExceptionOnError: Boolean,
    ): Result<CredentialsResponse> {
        // Any exception thrown below, whether from the API call, the resolver or the JSON steps,
        // becomes a failed Result instead of propagating; throwExceptionOnError is not read here.
        return runCatching {
            val extras = request.extras()
            val tunnelRequest = TunnelRequest(TunnelRequest.Builder().also {
                it.protocol = TunnelProtocol.WIREGUARD
                // Null user id, device id, token and locale are replaced with empty strings before
                // they reach the builder.
                it.userId = request.userId ?: ""
                it.sessionId = request.sessionId
                it.deviceId = request.deviceId ?: ""
                it.headers.putAll(customHeaders)
                it.token = request.token ?: ""
                it.locale = request.locale ?: ""
            })
            val tunnelConfig = credentialsApi.fetchCredentials(extras, tunnelRequest)
            val customParams = profileResolver.resolveParams(tunnelConfig, request, clientInfo, null)
            // Missing username, password, server name or address fall back to empty strings, and a
            // null server or tag list becomes empty, so each payload field has a value.
            val authPayload = AuthPayload(
                tunnelConfig.username ?: "",
                tunnelConfig.password ?: "",
                deviceInfo.deviceId(),
                (tunnelConfig.servers ?: emptyList()).map { server ->
                    ServerEntry(server.name ?: "", server.address ?: "")
                },
                request.tags ?: emptyList(),
                request.attempt(),
            )
            val configJson = jsonMapper.toJson(authPayload, AuthPayload::class.java)
            val jsonPatchHelper = JsonPatchHelper(configJson)

            // The unpatched JSON is kept unless a RouteHelper is found for the resolved profile.
            // In that case the helper's patched JSON is used when a raw patch exists, and
            // otherwise its parsed JSON is written back out.
            var patchedConfigJson = configJson
            val routeHelper = RouteHelper.find(context, profileResolver.resolve(request))
            if (routeHelper != null) {
                patchedConfigJson = if (jsonPatchHelper.rawPatch != null) {
                    jsonPatchHelper.patchedJson
                } else {
                    jsonPatchHelper.json.toString()
                }
            }
            // TimeUnit turns 60 seconds into 60000 milliseconds, passed as an Int. The slots after
            // customParams get empty maps and strings, and the last argument names the wireguard
            // protocol.
            CredentialsResponse(
                request.policy,
                request.params,
                patchedConfigJson,
                TimeUnit.SECONDS.toMillis(60).toInt(),
                customParams,
                emptyMap(),
                emptyMap(),
                "",
                "",
                "",
                "",
                request.region,
                request.isForced,
                "wireguard"
            )
        }
    }

    override fun release() {
    }
}
