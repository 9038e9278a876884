package com.telteno.ucf.app

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * The program's start: creates the Koin graph that the components read through get()/inject(), before the
 * content providers are created (they read it in their onCreate).
 */
class UcfApplication : Application(), Configuration.Provider {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        startKoin {
            androidContext(this@UcfApplication)
            modules(appModules)
        }
    }

    /** WorkManager builds the workers through the Koin graph (their `worker { }` definitions). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(KoinWorkerFactory()).build()

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
