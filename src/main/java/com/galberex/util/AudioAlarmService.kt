/*
 * Plays a looping alarm sound from a foreground service for at most one minute and shows a
 * notification with a stop button. A start intent carrying a title acquires a 60-second wakelock,
 * posts the foreground notification, replaces any current MediaPlayer and schedules mRunnable as a
 * timeout. The alarm stops on that timeout, on the notification button or on stopAlarm. The stop
 * path releases the wakelock and player, starts AlarmSchedulerService and ends the service.
 * onDestroy repeats the wakelock and player release for the case where the service ends without
 * going through stopAlarming.
 */
package com.galberex.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galberex.R
import com.galberex.sync.AlarmSchedulerService

class AudioAlarmService : Service() {

    /**
     * Non-null only between a successful start in startAlarming and the next resetPlayer.
     */
    private var mp: MediaPlayer? = null
    private val mHandler = Handler()

    /**
     * Created once in onCreate and reused for every alarm; stays null if no PowerManager is
     * returned, and every later ?. call then does nothing.
     */
    private var wl: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()

        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager?
        wl = pm?.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "nd2calendar:alarmServiceWakelock"
        )
    }

    override fun onBind(intent: Intent): IBinder? {
        TODO("Return the communication channel to the service.")
    }

    /**
     * A start without the title extra, an unknown action or a null intent all end the service;
     * START_NOT_STICKY keeps the system from restarting it after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.action?.let { action ->
            when (action) {
                ACTION_START_ALARM -> {
                    intent.getStringExtra("extraEventTitle")?.let { startAlarming(it) } ?: stopSelf()
                }
                ACTION_STOP_ALARM -> {
                    // Cancels the pending timeout so stopAlarming does not run a second time a
                    // minute later.
                    mHandler.removeCallbacks(mRunnable)
                    stopAlarming()
                }
                else -> stopSelf()

            }

        } ?: run {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    /**
     * Timeout posted by startAlarming; it runs on mHandler's thread.
     */
    private val mRunnable: Runnable = Runnable { stopAlarming() }

    private fun startAlarming(title: String) {
        //acquire the wakelock
        try {
            // The 60 s timeout equals the playback timeout, so the lock lapses on its own even if
            // no stop ever runs.
            wl?.acquire(60000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Called before playback starts because a service launched with startForegroundService
        // must call startForeground soon after.
        getAudioAlarmNotification(title)?.let {
            startForeground(NotificationID.ID, it)
        } ?: run {
            stopSelf()
        }

        // A second start while sounding frees the old player, so only one sound plays at a time.
        if (mp != null) {
            resetPlayer()
        }

        try {
            val alarmUri = CustomizationHelper.getAlarmSound(this)
            // create returns null if the sound cannot be prepared; mp then stays null and the next
            // two lines do nothing.
            mp = MediaPlayer.create(this, alarmUri)
            mp?.isLooping = true
            mp?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Removing before posting means a repeated start restarts the 60 s window rather than
        // adding a second timeout.
        mHandler.removeCallbacks(mRunnable)
        mHandler.postDelayed(mRunnable, 60000L)
    }

    private fun getAudioAlarmNotification(title: String): Notification? {
        val context = this
        val notificationManager = NotificationManagerCompat.from(context)

        // Channels exist only on O and later; creating one with an existing ID does not add a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                Constants.NOTIF_CHANNEL_ID,
                "Calendar notifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The collapsed view shows only the title; the expanded view also holds the stop button.
        val rv = RemoteViews("com.galberex", R.layout.notification)
        rv.setTextViewText(R.id.notification_text, title)
        val drv = RemoteViews("com.galberex", R.layout.notification_expanded)
        drv.setTextViewText(R.id.notification_text, title)

        val stopAlarmIntent = Intent(this, AudioAlarmService::class.java).apply {
            action = ACTION_STOP_ALARM
        }
        // A tap delivers ACTION_STOP_ALARM straight to onStartCommand of this service.
        drv.setOnClickPendingIntent(
            R.id.notification_button,
            PendingIntent.getService(context, RC_STOP_ALARM, stopAlarmIntent, PendingIntent.FLAG_IMMUTABLE)
        )
        return NotificationCompat.Builder(context, Constants.NOTIF_CHANNEL_ID)
            .setSmallIcon(R.drawable.call_ntfy)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(rv)
            .setCustomBigContentView(drv)
            .setSound(null)
            .setPriority(NotificationCompat.PRIORITY_HIGH).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                setCategory(NotificationCompat.CATEGORY_ALARM)
            }.build()
    }

    private fun stopAlarming() {
        try  {
                if (wl?.isHeld == true) {
                    wl?.release()
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resetPlayer()
        // Runs after every stop, whether from the timeout, the button or stopAlarm.
        AlarmSchedulerService.startService(this)
        // true also removes the notification.
        stopForeground(true)
        stopSelf()
    }

    private fun resetPlayer() {
        try {
            mp?.stop()
            mp?.release()
            mp = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            if (wl?.isHeld == true) {
                wl?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resetPlayer()
        super.onDestroy()
    }

    companion object {

        const val TAG = "AudioAlarmService"
        const val ACTION_START_ALARM = "actionStartAlarm"
        const val ACTION_STOP_ALARM = "actionStopAlarm"
        const val RC_STOP_ALARM = 777

        /**
         * The extra key must match the one read in onStartCommand.
         */
        fun getAlarmIntent(context: Context, title: String): Intent {
            return Intent(context, AudioAlarmService::class.java).apply {
                putExtra("extraEventTitle", title)
                action = ACTION_START_ALARM
            }
        }

        fun startAlarm(context: Context, title: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(getAlarmIntent(context, title))
            } else {
                context.startService(getAlarmIntent(context, title))
            }
        }

        fun stopAlarm(context: Context) {
            val intent = Intent(context, AudioAlarmService::class.java).apply {
                action = ACTION_STOP_ALARM
            }
            // a plain start, as the notification's stop button sends it: the stop path never calls startForeground
            context.startService(intent)
        }
    }
}
