/*
 * Posts a notification that opens an activity when tapped and is cancelled after the tap. It first
 * checks that notifications are enabled, then makes sure the channel exists, then notifies with a
 * pending intent for the given activity intent.
 */
package app.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.telteno.ucf.securityapp.R

/** Posts the app's notifications through the platform's NotificationManager. */
class NotificationSink(private val context: Context) {
    /**
     * The !! throws during construction if the system service is unavailable.
     */
    private val manager: NotificationManager = context.getSystemService(NotificationManager::class.java)!!

    /** Posts notification [id] that opens [notification] when tapped; false when it cannot be shown. */
    fun post(id: Int, notification: Intent): Boolean {
        if (!manager.areNotificationsEnabled()) {
            return false
        }
        // This runs on every post, and creating a channel whose id already exists does not add a
        // second channel.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT)
        )
        // Using id as the request code keeps each notification's pending intent separate.
        // FLAG_UPDATE_CURRENT replaces the extras when the same id posts again.
        val contentIntent = PendingIntent.getActivity(context, id, notification,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        manager.notify(id, android.app.Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build())
        return true
    }

    private companion object {
        const val CHANNEL_ID = "ucf_notifications"
    }
}
