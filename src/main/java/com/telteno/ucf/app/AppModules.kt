package com.telteno.ucf.app

import com.telteno.ucf.securedns.di.secureDnsModule
import com.telteno.ucf.scamdetection.scamDetectionModule
import com.telteno.ucf.core.coreWorkModule
import com.telteno.ucf.smarttask.smartTaskModule
import org.koin.core.module.Module
import com.telteno.ms.engine.alwaysOnVpnModule
import org.koin.dsl.module

/** The program's classes, one module an area. */
val appModules: List<Module> = listOf(
    module { },
    // models (issue 3)

    // secure-DNS VPN (issue 4)
    secureDnsModule,

    // scam detection (issue 5)
    scamDetectionModule,

    // OpenVPN watchdog, always-on proxy (issue 6)
    alwaysOnVpnModule,

    // VPN SDK (issues 7, 8)
    unified.vpn.sdk.vpnSdkModule,

    // workers, doorman, push, heartbeat (issues 9, 10)
    coreWorkModule,

    // privacy log, smart tasks, receivers, billing (issues 11, 12)
    smartTaskModule,

)
