package unified.vpn.sdk

import app.common.SessionInfo
import app.common.acir
import app.common.ajff
import org.koin.dsl.module

/** The VPN SDK's singletons, read through ComponentRegistry. */
val vpnSdkModule = module {
    single { SessionInfo() }
    single { acir(listOf(SdkNotificationService::class.java)) }
    single { ajff() }
}
