/*
 * Registers seven Koin singletons, each built on first request and shared afterwards. acir is
 * given a one-element list holding the SdkNotificationService class.
 */
package unified.vpn.sdk

import app.common.ProfileResolver
import app.common.SessionInfo
import app.common.WireguardApiCollaborator
import app.common.WireguardApiDependency
import app.common.WireguardApiResource
import app.common.acir
import app.common.ajff
import org.koin.dsl.module

/** The VPN SDK's singletons, read through ComponentRegistry. */
val vpnSdkModule = module {
    single { SessionInfo() }
    single { acir(listOf(SdkNotificationService::class.java)) }
    single { ajff() }
    single { WireguardApiDependency() }
    single { WireguardApiCollaborator() }
    single { WireguardApiResource() }
    single { ProfileResolver() }
}
