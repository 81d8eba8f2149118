/*
 * Posts a reminder notification for a single event when a broadcast with action
 * action_remind_events arrives carrying an event ID. onReceive looks the event up through the DAO
 * obtained from DBHelper and builds the text from the tomorrow string plus the event title. It
 * wraps a MainActivity intent holding the event's start date in a PendingIntent, so tapping the
 * notification opens that date. It then makes sure the notification channel exists, posts the
 * notification and starts AlarmSchedulerService; getIconBitmap supplies the large icon.
 */
package com.galberex.util

import android.app.Notification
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
import com.galberex.sync.AlarmSchedulerService

class RemindEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "action_remind_events") {
            Log.d("RemindEventReceiver", "RemindEventReceiver onReceive, starting workers...")
            val dbHelper= DBHelper.getInstance(context)
            // Both the DBHelper instance and its db may be null, and a null DAO ends the receive
            // without a notification.
            val eventDAO: EventDAO? = dbHelper?.db?.eventDAO()

            if(eventDAO!=null){
                val eventId = intent.getLongExtra("extraEventId", 0L)
                // The extra defaults to 0 when it is absent, so a missing ID is dropped here and
                // never looked up.
                if (0L != eventId) {
                    val eventsList = eventDAO.getEventById(eventId)
                    // Only exactly one match posts anything. With no row or several rows the
                    // broadcast has no effect, and AlarmSchedulerService is not started either.
                    if(eventsList.size==1){
                        val event = eventsList[0]
                        val message = context.getString(R.string.tomorrow)+ " ${event.title}"

                        val intentMain = Intent(context, MainActivity::class.java)
                        // The start date is passed as its toString() text, so the receiving
                        // activity gets that text form and not the date object.
                        intentMain.putExtra("selectedDate", event.start_date.toString())
                        intentMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        // The request code is the event ID truncated to Int, which keeps the
                        // PendingIntents of different events apart as long as their low 32 bits
                        // differ. FLAG_IMMUTABLE states the mutability that Android 12 and later
                        // require.
                        val pendingIntent: PendingIntent = PendingIntent.getActivity(
                            context,
                            eventId.toInt(),
                            intentMain,
                            PendingIntent.FLAG_IMMUTABLE
                        )

                        val notificationManager = NotificationManagerCompat.from(context)
                        // Channels exist only from API 26. On older versions the channel ID given
                        // to the builder is ignored and the priority set below applies instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val channel = NotificationChannel(
                                "NOTIFICATION_CONSTANTS_CHANNEL_ID",
                                "Calendar notifications",
                                NotificationManager.IMPORTANCE_HIGH);
                            channel.setSound(null, null);
                            // Creating a channel with an ID that already exists does not reset the
                            // user's settings for it, so this call on every receive keeps the
                            // importance and silence it was first created with.
                            notificationManager.createNotificationChannel(channel)
                        }

                        val builder = NotificationCompat.Builder(context, "NOTIFICATION_CONSTANTS_CHANNEL_ID")
                            .setLargeIcon(getIconBitmap(context))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setSmallIcon(R.drawable.call_ntfy)
                            .setCategory(Notification.CATEGORY_ALARM)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setOnlyAlertOnce(true)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)

                        val notification = builder.build()
                        if (notification != null) {
                            // The notification is posted under NotificationID.ID. If that value is
                            // the same on each call, a newer reminder replaces the one showing,
                            // and setOnlyAlertOnce keeps the replacement from alerting again.
                            notificationManager.notify(NotificationID.ID, notification)
                        }
                        // This is reached only after a notification was built for a found event.
                        AlarmSchedulerService.startService(context)
                    }
                }
            }
        }
    }

    /**
     * Decodes a drawable resource as the large icon; decodeResource yields null when the resource
     * cannot be decoded to a bitmap.
     */
    private fun getIconBitmap(context: Context): Bitmap {
        return BitmapFactory.decodeResource(context.resources, R.drawable.settings)
    }

}
