/*
 * Queues the calendar alarm scheduling work and arms a daily alarm that refreshes the calendar
 * widgets. Both helpers live in the companion object and take a Context, so callers use them
 * without a service instance; the second builds one update broadcast and sets it for the next
 * local midnight.
 */
package com.galberex.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.galberex.widget.CalendarWidget
import java.util.Date
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Schedule all the alarms every time startService is called
 */
class AlarmSchedulerService : Service() {

    companion object {
        const val TAG = "AlarmSchedulerService"

        /**
         * Enqueues scheduling for each alarm kind in turn, then tells the widget its data changed.
         */
        fun startService(context: Context) {
            // alarms
            ScheduleAlarmsWorker.enqueueAlarmScheduleRequest(context)
            ScheduleRemindAlarmsWorker.enqueueAlarmScheduleRequest(context)
            ScheduleNoAlarmEventsWorker.enqueueAlarmScheduleRequest(context)
            Schedule2DaysRemindAlarmsWorker.enqueueAlarmScheduleRequest(context)
            Schedule7DaysRemindAlarmsWorker.enqueueAlarmScheduleRequest(context)
            Log.d("BootReceiver", "update widget")
            CalendarWidget.notifyWidgetDataChanged(context)
        }

        fun startWidgetUpdateAlarm(context: Context) {
            Log.d("BootReceiver", "startWidgetUpdateAlarm")
            val manager: AppWidgetManager = AppWidgetManager.getInstance(context)
            // Collects every placed CalendarWidget id so one broadcast refreshes them all.
            val all = manager.getAppWidgetIds(ComponentName(context, CalendarWidget::class.java))

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            val updateIntent = Intent(context, CalendarWidget::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, all)
            // A fixed request code with the same intent matches the earlier PendingIntent, so the
            // cancel below clears the previous alarm before re-arming.
            val pendingIntent = PendingIntent.getBroadcast(context, 888, updateIntent, PendingIntent.FLAG_IMMUTABLE)
            if (alarmManager != null) {
                // Tomorrow at 00:00:00 local time; called at 15:30 on the 4th, it fires at
                // midnight starting the 5th.
                val scheduledTime = LocalDateTime.now().plusDays(1L)
                    .withHour(0).withMinute(0).withSecond(0)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                alarmManager.cancel(pendingIntent)
                try {
                    // Below KitKat set() fires at the given time; from KitKat on set() may be
                    // batched, so setExact keeps the refresh at midnight.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent)
                    } else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.d("BootReceiver", "Widget update set to ${Date(scheduledTime)}")
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("not implemented")
    }
}
