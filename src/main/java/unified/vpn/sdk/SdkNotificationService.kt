/*
 * Puts a service into the foreground with the notification taken from the bundle key
 * "arg:notification", using notification id 3333, and takes it out of the foreground when that key
 * yields no notification. An enabled flag gates all of this: any exception disables it, and so
 * does a check run 2 seconds after a start that finds DaemonsService is not running in the
 * foreground. A command whose "reset" flag is true turns it back on. At most one check job runs at
 * a time on the Main dispatcher, and the job clears its own reference through the companion
 * helpers.
 */
package unified.vpn.sdk

import android.app.ActivityManager
import android.app.Notification
import android.app.Service
import android.content.Context
import android.os.Build
import android.os.Bundle
import app.common.ForegroundServiceHandler
import app.common.ServiceCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps the given service in the foreground with the notification passed in the bundle.
 */
class SdkNotificationService : ForegroundServiceHandler {

    private var job: Job? = null
    private var enabled = true
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun handleCommand(
        service: Service,
        bundle: Bundle,
        callback: ServiceCallback
    ) {
        // API 33 and above use the typed getParcelable overload, and older releases use the
        // untyped one.
        val notification: Notification? = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(
                "arg:notification",
                Notification::class.java
            )
        } else {
            bundle.getParcelable(
                "arg:notification"
            )
        }
        // Reset is applied before the enabled gate, so a reset command can re-enable handling and
        // act in the same call.
        val reset = bundle.getBoolean("reset")
        if (reset) {
            enabled = true
        }
        try {
            if (!enabled) {
                return
            }
            if (notification != null) {
                service.startForeground(3333, notification)
                // A new check is scheduled only when none is pending. The job nulls itself at the
                // end, so a later start can schedule the next check.
                if (job == null || job?.isActive == false) {
                    // Stops further foreground starts once the daemons service is no longer in the foreground
                    job = scope.launch {
                        delay(2000)
                        if (!isServiceRunning(service, DaemonsService::class.java)) {
                            disable(this@SdkNotificationService)
                        }
                        clearJob(this@SdkNotificationService)
                    }
                }
            } else {
                // With no notification, the service leaves the foreground and its notification is
                // removed.
                service.stopForeground(true)
            }
        } catch (e: Exception) {
            // Once disabled, every later command returns early until one arrives with reset set to
            // true.
            enabled = false
            e.printStackTrace()
        }
    }

    override fun getDaemonId(): Int {
        return 512
    }

    override fun cleanup() {
    }

    override fun attach(context: Context) {
    }

    companion object {
        private fun disable(service: SdkNotificationService) {
            service.enabled = false
        }

        private fun clearJob(service: SdkNotificationService) {
            service.job = null
        }

        /**
         * Counts as running only when an entry matches the class name and is marked foreground. A
         * matching background entry does not count.
         */
        private fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            val manager: ActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (service.service.className == serviceClass.name) {
                    if (service.foreground) {
                        return true
                    }
                }
            }
            return false
        }
    }
}
