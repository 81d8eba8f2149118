/*
 * Registers exact reminders for events that have no alarm of their own, firing at each event's
 * start date and event time. doWork fetches these events from the DAO and passes them to
 * setRemindAlarms, which keeps only future moments, orders them and calls
 * scheduleNoAlarmNotification for each event. Every reminder is a broadcast to
 * NoAlarmEventReceiver carrying the event id and set one second after the event's time.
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
import com.galberex.util.NoAlarmEventReceiver

import java.util.Date
import java.util.TreeMap

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

class ScheduleNoAlarmEventsWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Filled on each doWork run; stays null if the DBHelper chain returns null, in which case
     * nothing is scheduled.
     */
    private var dao: EventDAO? = null
    override fun doWork(): Result {
        Log.d(TAG, "ScheduleNoAlarmEventsWorker::doWork")
        dao = DBHelper.getInstance(context)?.getDB()?.eventDAO()
        dao?.let {
            setRemindAlarms(it.getNearestNoAlarmEvents(LocalDate.now()))
        }
        return Result.success()
    }

    private fun setRemindAlarms(noAlarmEvents: List<EventEntity>) {
        // A TreeMap orders reminders earliest first and groups events sharing the same moment.
        val alarmsMap: MutableMap<LocalDateTime, ArrayList<EventEntity>> = TreeMap()
        val now = LocalDateTime.now()
        for (event in noAlarmEvents) {
            val start = event.start_date
            val end = event.end_date
            // The event's own time is used as the reminder time, always on the start date; the end
            // date is only checked for presence.
            val alarm = event.event_time
            if (start != null && end != null && alarm != null) {
                val alarmDateTime = LocalDateTime.of(
                    start.year,
                    start.monthValue,
                    start.dayOfMonth,
                    alarm.hour,
                    alarm.minute,
                    alarm.second
                )
                // Past moments are filtered out here, so scheduleNoAlarmNotification does not
                // check the time again.
                if (alarmDateTime.isAfter(now)) {
                    if (alarmsMap.containsKey(alarmDateTime)) {
                        alarmsMap[alarmDateTime]?.add(event)
                    } else {
                        alarmsMap[alarmDateTime] = ArrayList()
                        alarmsMap[alarmDateTime]?.add(event)
                    }
                }
            }
        }
        Log.d(TAG, "noAlarmEvents map size: " + alarmsMap.size)
        for ((key, value) in alarmsMap) {
            for (event in value) {
                scheduleNoAlarmNotification(event, key)
            }
        }
        Log.d(TAG, "noAlarmEvents end")
    }

    private fun scheduleNoAlarmNotification(event: EventEntity, alarmDateTime: LocalDateTime) {
        val broadcastIntent = Intent(context, NoAlarmEventReceiver::class.java)
        broadcastIntent.action = "action_no_alarm_events"
        broadcastIntent.putExtra(
            "extraEventId", event.event_id
        )
        // Request code is 2000 plus the event id, e.g. 2015 for event 15; a null id gives 2000. A
        // matching PendingIntent lets AlarmManager replace an earlier reminder for the same event.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 2000 + (
                    event.event_id?.toInt() ?: 0),
            broadcastIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            // Fires one second after the event time itself.
            val alarmTimestamp: Long = getAlarmTimestamp(alarmDateTime) + 1000
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager,
                AlarmManager.RTC_WAKEUP,
                alarmTimestamp,
                pendingIntent
            )
            Log.d(TAG, "Safe noAlarmEvents notification set to " + Date(alarmTimestamp))
        }
    }

    private fun getAlarmTimestamp(datetime: LocalDateTime): Long {
        return datetime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    companion object {
        private const val TAG = "ScheduleNoAlarmWorker";
        /**
         * Enqueues a new one-time request on every call, tagged with this worker's TAG.
         */
        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d("threads", "enqueueScheduleNoAlarmEventsWorkerRequest")
            val workManager = WorkManager.getInstance(context)
            val noAlarmScheduleRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(
                ScheduleNoAlarmEventsWorker::class.java
            )
                .addTag(TAG)
                .build()
            workManager.enqueue(noAlarmScheduleRequest)
        }
    }
}
