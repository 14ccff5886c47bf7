/*
 * Promotes a service to the foreground on API 26 and above, and does nothing on older versions.
 * Each call builds a fresh notification on one shared, low-importance channel, registering that
 * channel first. The work runs inside a lock on this object, so concurrent callers create the
 * channel and call startForeground one at a time.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

object ForegroundServiceHandler {

    private const val CHANNEL_ID = "launcher_channel"

    fun startAsForegroundServiceIfNeeded(service: Service, serviceId: Int, contentText: String) {
        synchronized(this) {
            // Foreground notification is only required on API 26 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The platform rejects a serviceId of 0 in startForeground.
                service.startForeground(serviceId, createNotification(service, contentText))
            }
        }
    }

    private fun createNotification(context: Context, contentText: String): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = "Launcher"
            val importance = NotificationManager.IMPORTANCE_LOW
            // Creating a channel whose ID already exists does not add a second channel, so
            // repeated calls are harmless.
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            // Register the channel with the system
            val notificationManager: NotificationManager? =
                context.getSystemService(NotificationManager::class.java)
            // If the manager is null, the channel is not registered.
            notificationManager?.createNotificationChannel(channel)
        }

        // Pre-26 builders ignore the channel ID, so one builder path serves all versions.
        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .apply {
                setWhen(System.currentTimeMillis())
                setSmallIcon(android.R.drawable.ic_lock_lock)
                setContentTitle("C4M - Launcher")
                setContentText(contentText)
                // Ongoing notifications cannot be swiped away by the user.
                setOngoing(true)
                // Only takes effect below API 26; from 26 on, the channel's IMPORTANCE_LOW
                // controls how the notification is shown.
                priority = NotificationCompat.PRIORITY_MIN
                setCategory(NotificationCompat.CATEGORY_SERVICE)
            }
        return notificationBuilder.build()
    }

}
