/*
 * Sets exact wake-up alarms that broadcast a reminder two days before events.
 * enqueueAlarmScheduleRequest queues a one-time job whose doWork loads the events for the date two
 * days ahead. setRemindAlarms then keeps the group sharing the first event's start date and skips
 * any whose alarm slot is already taken by an event. It also drops moments already past and sorts
 * the rest by time. Each remaining event gets its own broadcast to
 * Schedule2DaysRemindEventReceiver, fired one second after its computed moment.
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
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.galberex.database.DBHelper
import com.galberex.database.EventDAO
import com.galberex.database.EventEntity
import com.galberex.util.Schedule2DaysRemindEventReceiver

import java.util.ArrayList
import java.util.Date
import java.util.TreeMap

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

class Schedule2DaysRemindAlarmsWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : Worker(context, workerParams) {

    /**
     * Assigned at the start of doWork, and setRemindAlarms reads it, so setRemindAlarms must not
     * run before doWork.
     */
    private lateinit var dao: EventDAO

    override fun doWork(): Result {
        Log.d(TAG, "Schedule2DaysRemindAlarmsWorker::doWork")

        // If the database or DAO is unavailable, the job still reports success and sets no alarms,
        // so WorkManager will not retry it.
        dao = DBHelper.getInstance(context)?.getDB()?.eventDAO() ?: return Result.success()

        // Example: run on 10 March, this asks the DAO for 12 March.
        val localDate = LocalDate.now().plusDays(2)

        val events = dao.getRemindEvents(localDate)
        setRemindAlarms(events)

        return Result.success()
    }

    private fun setRemindAlarms(events: List<EventEntity>) {
        val alarmMap = TreeMap<LocalDateTime, ArrayList<EventEntity>>()
        val localDateTime = LocalDateTime.now()

        // only the events sharing the first event's start date
        val firstEvents = ArrayList<EventEntity>()
        for (event in events) {
            // Only events whose start date equals the first returned event's are kept, so the
            // DAO's ordering decides which date group is used.
            if (event.start_date!! == events[0].start_date) firstEvents.add(event)
        }
        for (event in firstEvents) {
            val startDay = event.start_date
            val endDay = event.end_date
            // An explicit alarm_time wins, and event_time is the fallback.
            val startTime = if (event.alarm_time != null) {
                event.alarm_time
            } else {
                event.event_time
            }

            // Events missing a start date, end date or time are skipped, and endDay is only
            // checked here.
            if (startDay != null && endDay != null && startTime != null) {

                // Example: a 12 March start gives an alarm date of 10 March.
                val alarmDate = startDay.minusDays(2)

                // one alarm-time for one event day
                if (dao.getEventBy(alarmDate!!, startTime!!).isNotEmpty()) {
                    continue
                }

                // Example: 10 March with 09:30:15 gives 10 March 09:30:15, and nanoseconds are
                // dropped.
                val time = LocalDateTime.of(
                    alarmDate.year,
                    alarmDate.monthValue,
                    alarmDate.dayOfMonth,
                    startTime.hour,
                    startTime.minute,
                    startTime.second
                )

                // only future alarms, grouped by alarm time
                if (time.isAfter(localDateTime)) {
                    if (alarmMap.containsKey(time)) {
                        alarmMap[time]?.add(event)
                    } else {
                        alarmMap[time] = ArrayList()
                        alarmMap[time]?.add(event)
                    }
                }
            }
        }
        Log.d(TAG, "remind alarms map size: " + alarmMap.size)

        // The TreeMap yields times in ascending order, and events sharing a time each get their
        // own call.
        for ((alarmDateTime, remindEvents) in alarmMap) {
            for (remindEvent in remindEvents) {
                scheduleRemindAlarmNotification(remindEvent, alarmDateTime)
            }
        }
        Log.d(TAG, "remind alarms end")
    }

    private fun scheduleRemindAlarmNotification(event: EventEntity, alarmDateTime: LocalDateTime) {
        val intent = Intent(context, Schedule2DaysRemindEventReceiver::class.java)
        intent.action = "action_remind_events"
        intent.putExtra("extraEventId", event.event_id)

        // Example: id 5 gives request code 1005, and a null id gives 1000. PendingIntent matching
        // ignores extras, so this code is what keeps one event's broadcast apart from another's.
        val id = (event.event_id?.toInt() ?: 0) + 1000
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            id,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // Without an AlarmManager, nothing is scheduled for this event.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            // One second is added, so the broadcast fires just after the computed moment.
            val alarmTimestamp = getAlarmTimestamp(alarmDateTime) + 1000
            // RTC_WAKEUP uses wall-clock time and wakes the device, even in idle mode.
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, alarmTimestamp, pendingIntent)
            Log.d(TAG, "Safe remind alarm notification set to " + Date(alarmTimestamp))
        }
    }

    /**
     * Reads the local date-time in the device's current default zone, then converts it to epoch
     * milliseconds.
     */
    private fun getAlarmTimestamp(datetime: LocalDateTime): Long = datetime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    companion object {
        private const val TAG = "Schedule2DaysRemindAla"
        // Each call enqueues a new, non-unique request tagged with TAG, so repeated calls can run
        // the worker more than once.
        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d("threads", "enqueueAlarmScheduleRequest")
            val workManager = WorkManager.getInstance(context)
            val syncWorkRequest: WorkRequest = OneTimeWorkRequest.Builder(Schedule2DaysRemindAlarmsWorker::class.java)
                .addTag(TAG)
                .build()
            workManager.enqueue(syncWorkRequest)
        }
    }
}
