/*
 * Schedules exact reminder alarms for upcoming events in a background WorkManager job. doWork
 * opens the event DAO, asks it for remind events relative to tomorrow, and hands them to
 * setRemindAlarms. setRemindAlarms keeps only the events that share the first event's start date,
 * sets each alarm one day before the start, and groups the events by alarm time in a sorted map.
 * Each grouped event then goes to scheduleRemindAlarmNotification, which registers a broadcast to
 * RemindEventReceiver with AlarmManager. The dao field is shared state and must be assigned in
 * doWork before any helper runs.
 */
package com.galberex.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galberex.database.DBHelper
import com.galberex.database.EventDAO
import com.galberex.database.EventEntity
import com.galberex.util.RemindEventReceiver
import java.util.Date
import java.util.TreeMap
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

class ScheduleRemindAlarmsWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private lateinit var dao: EventDAO

    override fun doWork(): Result {
        Log.d(TAG, "ScheduleRemindAlarmsWorker::doWork")
        // When the database helper or its DAO is unavailable, the job still reports success, so
        // WorkManager does not retry it.
        dao = DBHelper.getInstance(context)?.db?.eventDAO() ?: return Result.success()
        val nextDays = LocalDate.now().plusDays(1)
        setRemindAlarms(dao.getRemindEvents(nextDays))
        return Result.success()
    }

    private fun setRemindAlarms(events: List<EventEntity>) {
        // The TreeMap sorts alarm times in ascending order, so alarms are scheduled
        // chronologically, and events with the identical alarm time share one list.
        val alarmEvents = TreeMap<LocalDateTime, ArrayList<EventEntity>>()
        val currentDatetime = LocalDateTime.now()
        // only events starting on the same day as the first one
        events.filter { it.start_date!! == events[0].start_date }.forEach {
            val startDate = it.start_date
            val endDate = it.end_date
            // An explicit alarm_time takes priority; otherwise the event_time is used.
            val alarmTime = it.alarm_time ?: it.event_time
            if (startDate != null && endDate != null && alarmTime != null) {
                // remind one day before the event starts
                val alarmDate = startDate.minusDays(1)
                // If getEventBy returns any event for the same date and time, no reminder is set
                // for this event.
                val found = dao.getEventBy(alarmDate, alarmTime).isNotEmpty()
                if (!found) {
                    // Example: a start date of the 10th with alarm time 08:30:00 gives an alarm at
                    // 08:30:00 on the 9th.
                    val start = LocalDateTime.of(alarmDate.year, alarmDate.monthValue, alarmDate.dayOfMonth, alarmTime.hour, alarmTime.minute, alarmTime.second)
                    // Alarm times that have already passed are dropped instead of being scheduled.
                    if (start.isAfter(currentDatetime)) {
                        if (alarmEvents.containsKey(start)) {
                            alarmEvents[start]?.add(it)
                        } else {
                            alarmEvents[start] = ArrayList()
                            alarmEvents[start]?.add(it)
                        }
                    }
                }
            }
        }
        Log.d(TAG, "remind alarms map size: ${alarmEvents.size}")
        for ((alarmDateTime, eventsList) in alarmEvents) {
            for (event in eventsList) {
                scheduleRemindAlarmNotification(event, alarmDateTime)
            }
        }
        Log.d(TAG, "remind alarms end")
    }

    private fun scheduleRemindAlarmNotification(entity: EventEntity, alarmDateTime: LocalDateTime) {
        val intent = Intent(context, RemindEventReceiver::class.java)
        intent.action = "action_remind_events"
        intent.putExtra("extraEventId", entity.event_id)
        // offset keeps remind request codes apart from other alarms
        val requestCode = (entity.event_id?.toInt() ?: 0) + 1000
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.let {
            val eventDateTimestamp = getAlarmTimestamp(alarmDateTime)
            // The alarm fires one second after the computed time, so 08:30:00 becomes 08:30:01.
            val alarmTimestamp = eventDateTimestamp + 1000
            // Fires at an exact wall-clock time, wakes the device and is allowed while the device
            // is idle.
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                it,
                AlarmManager.RTC_WAKEUP,
                alarmTimestamp,
                pendingIntent
            )
            Log.d(TAG, "Safe remind alarm notification set to ${Date(alarmTimestamp)}")
        }
    }

    private fun getAlarmTimestamp(datetime: LocalDateTime) =
        datetime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    companion object {

        private const val TAG = "ScheduleRemindAlarms"

        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d("threads", "enqueueAlarmScheduleRequest")
            val workManager = WorkManager.getInstance(context)
            val remindAlarmsRequest = OneTimeWorkRequest.Builder(ScheduleRemindAlarmsWorker::class.java)
                .addTag(TAG)
                .build()
            // This is a plain enqueue, not unique work, so each call adds another run.
            workManager.enqueue(remindAlarmsRequest)
        }
    }
}
