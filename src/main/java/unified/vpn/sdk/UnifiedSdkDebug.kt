/*
 * Debug hooks that change the saved state of SDK components, which they get from the shared
 * ComponentRegistry: they toggle fallback URLs, wipe URL rotation statistics, replace an access
 * token, move the saved credentials expiry into the past or future, or rewrite the saved username
 * and password. Each method resolves its component on every call, so it acts on whatever instance
 * the registry holds at that moment. Only setUseFallbackUrls runs asynchronously; the other writes
 * go through a storage editor that is finished with apply.
 */
package unified.vpn.sdk

import app.common.AccessTokenStorage
import app.common.ComponentRegistry
import app.common.CredentialsConverter
import app.common.CredentialsStorage
import app.common.FallbackUrlsConfig
import app.common.KeyValueStorage
import app.common.Logger
import app.common.UrlRotator
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnifiedSdkDebug(
) {

    /**
     * Scope for background work on the IO dispatcher; nothing here cancels it, so launched jobs
     * outlive the caller.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun setUseFallbackUrls(useFallbackUrls: Boolean) {
        LOGGER.log("#DEBUG setUseFallbackUrls: %s", useFallbackUrls)

        val componentRegistry = ComponentRegistry.instance()

        val config = componentRegistry.resolve(FallbackUrlsConfig::class.java, null)
        // The config write happens off the calling thread, so this method returns before the flag
        // is stored.
        scope.launch {
            withContext(Dispatchers.IO) {
                config.setUseFallbackUrls(useFallbackUrls)
            }
        }
    }

    fun clearUrlRotatorStats() {
        val componentRegistry = ComponentRegistry.instance()

        val urlRotator = componentRegistry.resolve(UrlRotator::class.java, null)
        // One editor collects the removals from all three prefixes, so the single apply below
        // commits them together.
        val editor: KeyValueStorage.Editor = urlRotator.storage.edit()
        // Return, fail and success entries are removed; keys outside these three prefixes are left
        // untouched.
        for (key in urlRotator.storage.keysWithPrefix("pref:sdk:url:return:")) {
            editor.remove(key)
        }
        for (key in urlRotator.storage.keysWithPrefix("pref:sdk:url:fail:")) {
            editor.remove(key)
        }
        for (key in urlRotator.storage.keysWithPrefix("pref:sdk:url:success:")) {
            editor.remove(key)
        }
        editor.apply()
    }

    fun updateAccessToken(oldToken: String, newToken: String) {
        // The new access token is a secret and is not written to the log
        LOGGER.log("#DEBUG updateAccessToken: %s -> %s", oldToken, "***")
        val componentRegistry = ComponentRegistry.instance()
        val storage = componentRegistry.resolve(KeyValueStorage::class.java, null)
        AccessTokenStorage(storage, oldToken)
            .saveToken(newToken)
    }

    fun expireCredentials(key: String) {
        LOGGER.log("#DEBUG expireCredentials: %s", key)
        val componentRegistry = ComponentRegistry.instance()
        val storage = componentRegistry.resolve(KeyValueStorage::class.java, null)
        // Stores the expiry as epoch milliseconds 30 minutes before now. For example, at now =
        // 1,000,000,000 it stores 998,200,000, so a check against the current time sees these
        // credentials as expired.
        storage.edit()
            .putLong(
                key + "_com.anchorfree.hydrasdk.credentials.EXP_DATE",
                System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30)
            )
            .apply()
    }

    fun notExpireCredentials(key: String) {
        LOGGER.log("#DEBUG notExpireCredentials: %s", key)
        val componentRegistry = ComponentRegistry.instance()
        val storage = componentRegistry.resolve(KeyValueStorage::class.java, null)
        // Stores now plus 1,800,000 ms, which pushes the expiry 30 minutes ahead; the key suffix
        // must match the one expireCredentials uses for both to act on the same entry.
        storage.edit()
            .putLong(
                key + "_com.anchorfree.hydrasdk.credentials.EXP_DATE",
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30)
            )
            .apply()
    }

    fun expireCredentialsUserNamePassword(key: String, username: String, password: String) {
        // The password is a secret and is not written to the log
        LOGGER.log(
            "#DEBUG expireCredentialsUserNamePassword: %s username: %s password: %s",
            key,
            username,
            "***"
        )

        val storage = ComponentRegistry.instance()
            .resolve(KeyValueStorage::class.java, null)
        val credentialsStorage = CredentialsStorage(storage, key)

        // When no credentials are stored, this key's storage is cleared and credentials stays
        // null, so nothing is rewritten.
        val credentials = if (credentialsStorage.hasCredentials()) {
            credentialsStorage.load()
        } else {
            credentialsStorage.clear()
            null
        }
        if (credentials != null) {
            // Store the saved credentials again with the given username and password
            credentialsStorage
                .storage
                .edit()
                .putString(
                    "${credentialsStorage.key}_com.anchorfree.hydrasdk.credentials.CREDENTIALS",
                    CredentialsConverter.toStored(
                        PartnerApiCredentials(
                            credentials.type.orEmpty(),
                            username,
                            password,
                            credentials.country.orEmpty(),
                            credentials.location.orEmpty(),
                            credentials.certificate.orEmpty(),
                            credentials.protocol.orEmpty(),
                            credentials.expireTime?.toLong() ?: 0L,
                            credentials.createTime?.toLong() ?: 0L,
                            credentials.serverIp.orEmpty(),
                            credentials.serverDomain.orEmpty(),
                            credentials.sessionId.orEmpty(),
                            credentials.servers ?: listOf(),
                            credentials.proxies ?: listOf(),
                            credentials.config,
                            credentials.routesConfig
                        )
                    ).let { credentialsStorage.json.toJson(it, it.javaClass) }
                )
                .apply()
            // Returning here skips the log line below, which is reached only when nothing was
            // stored.
            return
        }
        LOGGER.log("#DEBUG expireCredentialsUserNamePassword stored creds are empty. Connect first time")
    }

    companion object {
        private val LOGGER = Logger
            .create("UnifiedSdkDebug")
    }
}
