/*
 * Exposes WireGuard operations through a content provider's call entry point, so a caller can
 * request connect, disconnect or update by method name with arguments in a Bundle. onCreate builds
 * the API object from three components fetched from the component registry and keeps it in a
 * field. call blocks on a coroutine that runs the dispatch on the IO dispatcher. Dispatch reads
 * its arguments through companion helpers that throw when a key is missing, and results and caught
 * exceptions come back as a Bundle under "wireguard:" keys. onCreate must have run before any call
 * succeeds.
 */
package unified.vpn.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import app.common.ComponentRegistry
import app.common.SdkLogger
import app.common.WireguardApi
import app.common.WireguardApiCollaborator
import app.common.WireguardApiDependency
import app.common.WireguardApiImpl
import app.common.WireguardApiResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class WireguardDataMainProcessContentProvider : ContentProvider() {

    /**
     * Assigned only in onCreate; while it is still null, remoteCall rejects every request.
     */
    private var wireguardApiHolder: WireguardApi? = null

    override fun onCreate(): Boolean {

        wireguardLogger.debug(null, "onCreate wireguard content provider")
        // Each collaborator is looked up from the shared registry with a null second argument; the
        // outcome when one is not registered depends on the registry.
        wireguardApiHolder = WireguardApiImpl(
            ComponentRegistry.instance().get(WireguardApiDependency::class.java, null),
            ComponentRegistry.instance().get(WireguardApiCollaborator::class.java, null),
            ComponentRegistry.instance().get(WireguardApiResource::class.java, null)
        )

        return true
    }

    /**
     * The arg parameter is ignored; all input is read from extras.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Blocks the calling thread until the API call has finished
        return runBlocking {
            return@runBlocking remoteCall(method, extras)
        }
    }

    /**
     * Both checks run outside the try, so their exceptions reach the caller of call instead of
     * being packed into the result bundle.
     */
    suspend fun remoteCall(method: String, bundle: Bundle?): Bundle {
        if (wireguardApiHolder == null) {
            throw IllegalStateException("wireguardApi must not be null")
        }
        if (bundle == null) {
            throw IllegalArgumentException("bundle must not be empty!")
        }
        return try {
            // The API work runs on the IO pool, while the thread that entered call still waits
            // inside runBlocking until it finishes.
            withContext(Dispatchers.IO) {
                callWireguardApiMethod(method, bundle)
            }.also {
                wireguardLogger.debug(
                    null,
                    String.format(
                        "wireguard api call %s finished successfully, result = %s",
                        method,
                        it
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception from dispatch ends up here, including missing-argument and
            // unsupported-method errors, so these callers always get a bundle back.
            wireguardLogger.error(
                e,
                String.format("wireguard api call %s finished with an error", method)
            )
            // The failure is handed back to the caller inside the result bundle
            Bundle().apply {
                // The caller checks for this key to tell a failure apart from a
                // "wireguard:response" result.
                putSerializable("wireguard:exception", e)
            }
        }
    }

    private suspend fun callWireguardApiMethod(
        method: String,
        bundle: Bundle
    ): Bundle {
        val result = Bundle()
        // Every branch reads the config before checking the API holder, so a missing config throws
        // even when no API is available.
        when (method) {
            "wireguard/connect" -> {
                val config = configOf(bundle)
                // When no API is held, connect returns a null response, whereas disconnect and
                // update report WireguardCodeResponse(0).
                val wireguardApi = wireguardApi(this)
                    ?: return result.also { bundle ->
                        bundle.putParcelable("wireguard:response", null)
                    }

                val publicKey = publicKey(bundle)
                val response = wireguardApi.connect(
                    config,
                    publicKey
                )

                // Only connect passes the API's own response through; the other branches report a
                // fixed code 0 once their call returns without throwing.
                result.putParcelable("wireguard:response", response)
                return result
            }
            "wireguard/disconnect" -> {
                val config = configOf(bundle)
                val returnParams = returnParams(bundle)
                val wireguardApi = wireguardApi(this)
                    ?: return result.apply {
                        putParcelable("wireguard:response", WireguardCodeResponse(0))
                    }

                val publicKey = publicKey(bundle)
                val sessionId = sessionId(bundle)
                wireguardApi.disconnect(
                    config,
                    returnParams
                )
                return result.apply {
                    putParcelable("wireguard:response", WireguardCodeResponse(0))
                }
            }
            "wireguard/update" -> {
                val returnParams = returnParams(bundle)
                val config = configOf(bundle)
                val wireguardApi = wireguardApi(this)
                    ?: return result.apply {
                        putParcelable("wireguard:response", WireguardCodeResponse(0))
                    }

                val publicKey = publicKey(bundle)
                val sessionId = sessionId(bundle)

                // update does not return inside its branch; control falls out of the when into the
                // shared code-0 result below.
                wireguardApi.update(config, returnParams)
            }
            else -> throw UnsupportedOperationException("method $method not supported")
        }
        // Reached only by update, because connect and disconnect return from inside their branches
        // and unknown methods throw.
        return result.apply {
            putParcelable("wireguard:response", WireguardCodeResponse(0))
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("insert not supported")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("delete not supported")

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int =
        throw UnsupportedOperationException("update not supported")

    /**
     * query and getType return null, while insert, delete and update throw.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    companion object {
        private val wireguardLogger = SdkLogger.create("WireguardContentProvider")

        fun authority(context: Context): String {
            // For example, package name "com.example.app" gives
            // "com.example.app.wireguard.provider".
            return String.format("%s.wireguard.provider", context.packageName)
        }

        /**
         * This helper and the three below throw IllegalArgumentException for a missing key, which
         * remoteCall catches and returns under "wireguard:exception".
         */
        fun configOf(argsWireguard: Bundle): String =
            argsWireguard.getString("wireguard:config")
                ?: throw IllegalArgumentException("EXTRA_CONFIG must be provided")

        fun returnParams(argsWireguard: Bundle): Bundle {
            return argsWireguard.getBundle("wireguard:return:params")
                ?: throw IllegalArgumentException("EXTRA_RETURN_PARAMS must be provided")
        }

        fun publicKey(argsWireguard: Bundle): String {
            return argsWireguard.getString("wireguard:public_key")
                ?: throw IllegalArgumentException("EXTRA_PUBLIC_KEY must be provided")
        }

        fun sessionId(bundle: Bundle): String =
            bundle.getString("wireguard:session_id")
                ?: throw IllegalArgumentException("EXTRA_SESSION_ID must be provided")

        /**
         * Gives companion code access to the private holder field; returns null before onCreate
         * has run.
         */
        internal fun wireguardApi(provider: WireguardDataMainProcessContentProvider): WireguardApi? {
            return provider.wireguardApiHolder
        }
    }
}
