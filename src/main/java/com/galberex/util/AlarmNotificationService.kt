/*
 * Turns an incoming alarm intent into a one-off notification about an event, then starts
 * AlarmSchedulerService and stops itself. onStartCommand hands the intent to onHandleIntent. That
 * method checks for three extras and, on Android 8 and later, enters the foreground with a silent
 * placeholder from getForegroundNotification. It then picks a channel and sound from the holiday
 * and imported flags, posts the notification under NotificationID.ID and leaves the foreground.
 * Both setups register NOTIF_CHANNEL_ID with its sound cleared, so that channel is always silent,
 * while SOUND_CHANNEL_ID keeps the default channel sound.
 */
package com.galberex.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galberex.LaunchActivity
import com.galberex.R
import com.galberex.sync.AlarmSchedulerService

class AlarmNotificationService : Service() {

    companion object {
        const val TAG = "AlarmNotifService"
        // from Android 8 the channel's sound is played, not the builder's, and the shared channel is silent
        const val SOUND_CHANNEL_ID = "NOTIFICATION_SOUND_CHANNEL_ID"
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }

    /**
     * onHandleIntent runs synchronously here, and START_NOT_STICKY keeps the system from
     * recreating the service with a null intent after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onHandleIntent(intent)
        return START_NOT_STICKY
    }

    /**
     * All three extras must be present even though the booleans have defaults; a null intent or a
     * missing extra only logs, and every path still reaches the AlarmSchedulerService start and
     * stopSelf at the end.
     */
    private fun onHandleIntent(intent: Intent?) {
        intent?.let {

            if (!intent.hasExtra(Constants.EXTRA_EVENT_TITLE) || !intent.hasExtra("extraIsHolidayEvent") ||
                !intent.hasExtra("extraIsImportedEvent")
            ) {
                Log.e(TAG, "No required extras")
                return@let
            }

            // A null title falls back to the app name; a title "Dentist" gives the text "<today
            // string> Dentist".
            val eventTitle = intent.getStringExtra(Constants.EXTRA_EVENT_TITLE) ?: getString(R.string.app_name)
            val notificationText = "${getString(R.string.today)} $eventTitle"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A service launched with startForegroundService must call startForeground
                // promptly, so the placeholder is posted before any other work;
                // stopForeground(true) below removes it.
                startForeground(776, getForegroundNotification(notificationText))
            }

            val isHolidayEvent = intent.getBooleanExtra("extraIsHolidayEvent", false)
            val isImportedEvent = intent.getBooleanExtra("extraIsImportedEvent", false)
            val ctx = this@AlarmNotificationService
            var pendingIntent: PendingIntent? = null

            // Request code 0 with no extras gives every alarm the same PendingIntent; CLEAR_TOP
            // with SINGLE_TOP reuses an existing LaunchActivity at the top of its task instead of
            // stacking a new one.
            val intent = Intent(ctx, LaunchActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            pendingIntent = PendingIntent.getActivity(
                ctx, 0, intent,
                PendingIntent.FLAG_IMMUTABLE
            )

            val notificationManagerCompat = NotificationManagerCompat.from(ctx)
            // Example: isHolidayEvent=false and isImportedEvent=true selects NOTIF_CHANNEL_ID, the
            // silent channel.
            val channelId = if (isHolidayEvent || isImportedEvent) Constants.NOTIF_CHANNEL_ID else SOUND_CHANNEL_ID
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    "Calendar notifications", NotificationManager.IMPORTANCE_HIGH
                )

                // Creating a channel whose id already exists does not change its sound or
                // importance, so this setting only takes effect the first time the channel is
                // created.
                if (channelId == Constants.NOTIF_CHANNEL_ID) channel.setSound(null, null)

                notificationManagerCompat.createNotificationChannel(channel)
            }
            // getDefaultUri can return null when no default notification sound exists, which the
            // check below handles.
            val soundNotification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Because each alarm is posted under the same NotificationID.ID, a new alarm replaces
            // the previous notification, and setOnlyAlertOnce suppresses a repeat alert while it
            // is still showing.
            val builder = NotificationCompat.Builder(ctx, channelId)
                .setLargeIcon(getIconBitmap())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText)
                .setSmallIcon(R.drawable.call_ntfy)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOnlyAlertOnce(true)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(notificationText)
                )
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            // Holiday and imported events are shown silently
            if (soundNotification != null && !isHolidayEvent && !isImportedEvent) {
                builder.setSound(soundNotification)
            }

            val notification = builder.build()

            notification?.let {
                notificationManagerCompat.notify(
                    NotificationID.ID,
                    notification
                )
            }

            AlarmSchedulerService.startService(ctx)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true)
            }
        } ?: run {
            Log.e(TAG, "Intent is missing")
        }
        // stopSelf ends the service after this single intent, whether or not it was valid.
        AlarmSchedulerService.startService(this)
        stopSelf()
    }

    /**
     * Only called on Android 8 and later; it registers the same silent channel as onHandleIntent
     * and returns a minimal notification for startForeground.
     */
    private fun getForegroundNotification(text: String): Notification {
        val ctx = this@AlarmNotificationService

        val notificationManagerCompat = NotificationManagerCompat.from(ctx)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                Constants.NOTIF_CHANNEL_ID,
                "Calendar notifications", NotificationManager.IMPORTANCE_HIGH
            )

            channel.setSound(null, null)

            notificationManagerCompat.createNotificationChannel(channel)
        }

        return NotificationCompat.Builder(ctx, Constants.NOTIF_CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setSmallIcon(R.drawable.call_ntfy)
            .build()
    }

    /**
     * Decodes the drawable afresh on every call; the result becomes the large icon.
     */
    private fun getIconBitmap(): Bitmap {
        return BitmapFactory.decodeResource(this@AlarmNotificationService.resources, R.drawable.health_software)
    }
}
