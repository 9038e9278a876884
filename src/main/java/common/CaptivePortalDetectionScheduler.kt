/*
 * Enqueues a one-off WorkManager request that runs the captive-portal status check worker 60
 * seconds after the call, and only once the device has a connected network. Each call enqueues a
 * new request tagged with TAG, so several calls queue several checks.
 */
package common

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.telteno.safewifilib.internal.CaptivePortalStatusCheckWorker
import java.util.concurrent.TimeUnit

/** Schedules the next captive-portal check on a connected network. */
class CaptivePortalDetectionScheduler(private val context: Context) {
    fun scheduleNextCheck() {
        val request = OneTimeWorkRequest.Builder(CaptivePortalStatusCheckWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInitialDelay(NEXT_CHECK_DELAY_SECONDS, TimeUnit.SECONDS)
            .addTag(TAG)
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }

    companion object {
        /**
         * The tag is public so that other code can look up or cancel these requests through
         * WorkManager by tag.
         */
        const val TAG = "captive_portal_status_check"
        private const val NEXT_CHECK_DELAY_SECONDS = 60L
    }
}
