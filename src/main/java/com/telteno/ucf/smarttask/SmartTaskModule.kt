package com.telteno.ucf.smarttask

import app.common.SmartTaskService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** Smart tasks: the store, and the service the screens use (its events go to the doorman tracker). */
val smartTaskModule = module {
    single { SmartTaskSettings(androidContext()) }
    single<SmartTaskService> { SmartTaskServiceManager(get(), get()) }
}
