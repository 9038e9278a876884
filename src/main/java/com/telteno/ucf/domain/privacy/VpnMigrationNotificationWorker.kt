/*
 * Posts one notification whose intent opens the privacy view through a deep link, and reports the
 * work as succeeded only if the sink accepted the post.
 */
package com.telteno.ucf.domain.privacy

import android.content.Context

import androidx.core.os.bundleOf
import androidx.work.Worker
import androidx.work.WorkerParameters

import app.common.NotificationSink

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import com.telteno.ui.main.DeepLinkIntentProvider

internal class VpnMigrationNotificationWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params), KoinComponent {

    override fun doWork(): Result {
        // Both dependencies are resolved from Koin each time the work runs, so they must be
        // registered before WorkManager starts this worker.
        val notificationSink = get<NotificationSink>()
        val intentProvider = get<DeepLinkIntentProvider>()

        val posted = notificationSink.post(
            id = 44,
            notification = intentProvider.createIntent(
                view = DeepLinkIntentProvider.Target.TARGET_PRIVACY_VIEW,
                params = bundleOf("intent_extra_deep_link_arguments" to 44)
            )
        )

        // A rejected post returns failure, which WorkManager does not retry.
        return if (posted) Result.success() else Result.failure()
    }
}
