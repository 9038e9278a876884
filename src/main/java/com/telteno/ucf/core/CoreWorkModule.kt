package com.telteno.ucf.core

import app.common.AppPreferences
import app.common.CleanupUseCase
import app.common.Clock
import app.common.DateProvider
import app.common.DoormanService
import app.common.NotificationSink
import app.common.PushService
import app.common.StatsRepository
import com.telteno.safewifilib.internal.CaptivePortalStatusCheckWorker
import com.telteno.ucf.antivirus.datasource.TelemetryWorker
import com.telteno.ucf.core.doorman.DoormanWorker
import com.telteno.ucf.core.heartbeat.HeartbeatManager
import com.telteno.ucf.core.push.PushHelper
import com.telteno.ucf.domain.privacy.VpnMigrationNotificationWorker
import com.telteno.ucf.smsprotection.data.SmsMetaDataStore
import com.telteno.ucf.smsprotection.internal.worker.SmsMetadataCleanupWorker
import com.telteno.ui.main.DeepLinkIntentProvider
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.dsl.worker
import org.koin.dsl.bind
import org.koin.dsl.module

/** Background work: the workers that the app's worker factory builds, and what they use. */
val coreWorkModule = module {
    single { StatsRepository() }
    single { DoormanService() }
    single { SmsMetaDataStore() }
    single { CleanupUseCase(get()) }
    single { NotificationSink(androidContext()) }
    single { DeepLinkIntentProvider(androidContext()) }

    worker { TelemetryWorker(androidContext(), it.get()) }
    worker { SmsMetadataCleanupWorker(androidContext(), it.get()) }
    worker { VpnMigrationNotificationWorker(androidContext(), it.get()) }
    worker { CaptivePortalStatusCheckWorker(androidContext(), it.get()) }

    single { PushService() }
    single { AppPreferences(androidContext()) }
    single { Clock() }
    single { HeartbeatManager(androidContext(), get(), get()) } bind DateProvider::class
    worker { DoormanWorker(androidContext(), it.get()) }
    worker { PushHelper.PushWorker(androidContext(), it.get()) }
    worker { HeartbeatManager.HeartbeatWorker(androidContext(), it.get()) }
}
