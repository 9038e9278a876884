package unified.vpn.sdk

import app.common.AppConfig
import app.common.ComponentRegistry
import app.common.ConfigPatcher
import app.common.ConfigSink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the config list through [AppConfig] and hands each entry to [ConfigSink];
 * throws [CnlBlockedException] as soon as an entry leaves the VPN in [VpnState.IDLE].
 */
class CnlConfigPatcher : ConfigPatcher {

    @Throws(CnlBlockedException::class)
    override suspend fun patch(orientative: Boolean) {
        val registry = ComponentRegistry.instance()
        val appConfig = registry.get(AppConfig::class.java, null)
        // When orientative is false, nothing is loaded or pushed, and the method returns normally.
        if (!orientative) {
            return
        }
        // Unchecked cast: a loader result that is not a List fails here with ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val configs = withContext(
            Dispatchers.IO,
            AppConfig.AppConfigLoader(appConfig, null),
        ) as List<String>
        // Without a registered ConfigSink, the loaded list is dropped without error.
        val sink = ComponentRegistry.instance()
            .find(ConfigSink::class.java, null)
            ?: return
        // Entries are pushed in list order; after the first IDLE result, the rest are never
        // pushed.
        for (config in configs) {
            val result = sink.push(config)
            if (result == VpnState.IDLE) {
                throw CnlBlockedException()
            }
        }
    }
}
