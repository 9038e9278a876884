package unified.vpn.sdk

import app.common.ProfileResolver
import app.common.SessionInfo
import app.common.WireguardApiCollaborator
import app.common.WireguardApiDependency
import app.common.WireguardApiResource
import app.common.DaemonList
import app.common.DaemonRegistryEntry
import org.koin.dsl.module

/** The VPN SDK's singletons, read through ComponentRegistry. */
val vpnSdkModule = module {
    single { SessionInfo() }
    single { DaemonList(listOf(SdkNotificationService::class.java)) }
    single { DaemonRegistryEntry() }
    single { WireguardApiDependency() }
    single { WireguardApiCollaborator() }
    single { WireguardApiResource() }
    single { ProfileResolver() }
}
