package com.telteno.ms.engine

import app.common.AlwaysOnVpnStarter
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The always-on start: what VpnAlwaysOnProxyService asks for through Injector. */
val alwaysOnVpnModule = module {
    single { AlwaysOnVpnStarter(androidContext()) }
}
