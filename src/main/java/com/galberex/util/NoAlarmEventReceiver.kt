/*
 * Turns a broadcast carrying an event id into a notification for that stored event. onReceive
 * checks the action, loads the event through the DAO from DBHelper, builds an intent that reopens
 * MainActivity on the event's start date, ensures the channel exists, posts the notification and
 * then starts AlarmSchedulerService.
 */
package com.galberex.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galberex.MainActivity
import com.galberex.R
import com.galberex.database.DBHelper
import com.galberex.database.EventDAO
import com.galberex.database.EventEntity
import com.galberex.sync.AlarmSchedulerService

class NoAlarmEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored entirely.
        if (intent.action == "action_no_alarm_events") {
            Log.d("NoAlarmEventReceiver", "NoAlarmEventReceiver onReceive, starting workers...")
            // If the helper or its database is null, the receiver returns without notifying or
            // starting the service.
            val eventDAO: EventDAO = DBHelper.getInstance(context)?.db?.eventDAO() ?: return
            val eventId = intent.getLongExtra("extraEventId", 0)

            // Zero is the default when the extra is absent, so a missing id and an id of 0 both
            // end here.
            if (eventId == 0L) {
                return
            }
            val events: List<EventEntity> = eventDAO.getEventById(eventId)

            // No match or more than one match skips both the notification and the service start.
            if (events.size == 1) {
                val event = eventDAO.getEventById(eventId)[0]
                val notificationText = event.title.toString()
                // Prepare notification intent
                val notificationIntent = Intent(context, MainActivity::class.java)
                notificationIntent.putExtra("selectedDate", event.start_date.toString())
                notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                // The id truncated to Int is the request code, so events whose ids share the same
                // low 32 bits share one PendingIntent.
                val pendingIntent = PendingIntent.getActivity(context,
                    eventId.toInt(),
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE)

                val notificationManager = NotificationManagerCompat.from(context)
                // Channels exist only from API 26; older versions rely on the builder's priority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel("NOTIFICATION_CONSTANTS_CHANNEL_ID", "Calendar notifications", importance)
                    // A null sound keeps this high-importance channel silent.
                    mChannel.setSound(null, null)
                    notificationManager.createNotificationChannel(mChannel)
                }

                val notification = NotificationCompat.Builder(context, "NOTIFICATION_CONSTANTS_CHANNEL_ID")
                    .setLargeIcon(getIconBitmap(context))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationText)
                    .setSmallIcon(R.drawable.call_ntfy)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOnlyAlertOnce(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build()

                if (notification != null) {
                    // Each read of NotificationID.ID gives a new number, so every receive adds a
                    // separate notification instead of replacing one.
                    notificationManager.notify(NotificationID.ID, notification)
                }
                AlarmSchedulerService.startService(context)
            }
        }
    }

    // Large icon shown in the notification.
    private fun getIconBitmap(context: Context): Bitmap {
        return BitmapFactory.decodeResource(context.resources, R.drawable.health_software)
    }
}
