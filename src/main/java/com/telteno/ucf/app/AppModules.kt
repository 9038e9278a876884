package com.telteno.ucf.app

import com.telteno.ucf.securedns.di.secureDnsModule
import com.telteno.ucf.scamdetection.scamDetectionModule
import com.telteno.ucf.core.coreWorkModule
import com.telteno.ucf.smarttask.smartTaskModule
import org.koin.core.module.Module
import com.telteno.ms.engine.alwaysOnVpnModule

/** The program's classes, one module an area. */
val appModules: List<Module> = listOf(
    // secure-DNS VPN
    secureDnsModule,

    // scam detection
    scamDetectionModule,

    // OpenVPN watchdog, always-on proxy
    alwaysOnVpnModule,

    // VPN SDK
    unified.vpn.sdk.vpnSdkModule,

    // workers, doorman, push, heartbeat
    coreWorkModule,

    // privacy log, smart tasks, receivers, billing
    smartTaskModule,
)
