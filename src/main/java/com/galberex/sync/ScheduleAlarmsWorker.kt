/*
 * Works out when each upcoming event's alarm should fire and registers exact wake-up alarms with
 * the system AlarmManager for them, running as a one-time WorkManager job started through
 * enqueueAlarmScheduleRequest. doWork reads events from the DAO and hands them to setAlarm, which
 * turns each event's dates and alarm time into one concrete moment via getAlarmDateTime and groups
 * events by that moment. For each future moment, user events get an alarm screen (plus a
 * notification one second later below Android O) and all other events get a notification. Each
 * scheduling method converts the moment to epoch milliseconds with getAlarmTimestamp.
 */
package com.galberex.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.AlarmManagerCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.galberex.activity.AlarmDialogActivity
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.util.AlarmNotificationService
import com.galberex.util.AudioAlarmService

import java.util.Date
import java.util.TreeMap

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

class ScheduleAlarmsWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    private var mContext: Context
    override fun doWork(): Result {
        Log.d("threads", "ScheduleAlarmsWorker::doWork")
        // Any null along the DBHelper chain leaves dao null, so both lookups yield null, setAlarm
        // returns false twice and the job still reports success.
        val dao = DBHelper.getInstance(mContext)?.getDB()?.eventDAO()
        val nearestEvents: List<EventEntity>? = dao?.getNearestAlarmEvents(LocalDate.now())
        // setAlarm returns false when no computed alarm moment lies after now, and only then is
        // the getNextNearestEvent result tried.
        if (!setAlarm(nearestEvents)) {
            setAlarm(
                dao?.getNextNearestEvent(LocalDate.now())
            )
        }

        Log.d("threads", "ScheduleAlarmsWorker::doWork -> finished")
        return Result.success()
    }

    /**
     * Returns true only if at least one alarm was handed to the scheduling methods; a null list,
     * events missing a date or alarm time, or moments all in the past give false.
     */
    private fun setAlarm(closestEvents: List<EventEntity>?): Boolean {
        if (closestEvents == null) {
            Log.d(ALARM_SCHEDULER_TAG, "No events found")
            return false
        }
        // A TreeMap keeps the moments in ascending order, so alarms are registered earliest first,
        // and events sharing the same moment share one list.
        val alarmsMap: MutableMap<LocalDateTime, ArrayList<EventEntity>> = TreeMap()
        for (event in closestEvents) {
            val start = event.start_date
            val end = event.end_date
            val alarm = event.alarm_time
            // Events lacking a start date, end date or alarm time are skipped and never scheduled.
            if (start != null && end != null && alarm != null) {
                val alarmDateTime = getAlarmDateTime(start, end, alarm)
                // A null moment means the event's last day has passed its alarm time or the event
                // has already ended.
                if (alarmDateTime != null) {
                    if (alarmsMap.containsKey(alarmDateTime)) {
                        alarmsMap[alarmDateTime]?.add(event)
                    } else {
                        alarmsMap[alarmDateTime] = ArrayList()
                        alarmsMap[alarmDateTime]?.add(event)
                    }
                }
            }
        }
        Log.d(ALARM_SCHEDULER_TAG, "Alarm closestEvents size " + closestEvents.size)

        var result = false
        val now = LocalDateTime.now()
        for ((key, value) in alarmsMap) {
            // Moments at or before now are skipped here, which matters because getAlarmDateTime
            // can return an earlier time today for a single-day event.
            if (key.isAfter(now)) {
                result = true
                for (event in value) {
                    if (event.isUserEvent) {
                        scheduleAlarmScreenLaunch(mContext, event, key)
                        // Below Android O a notification is also set one second after the alarm
                        // screen so the event is announced both ways.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            scheduleSafeAlarmNotification(mContext, event, key)
                        }
                    } else {
                        scheduleNotification(mContext, event, key)
                    }
                }
            }
        }
        return result
    }

    companion object {
        private const val ALARM_SCHEDULER_TAG = "ScheduleAlarmsWorker"
        /**
         * Each call enqueues a new independent one-time request; nothing here prevents several
         * from being queued at once.
         */
        fun enqueueAlarmScheduleRequest(context: Context) {
            Log.d("threads", "enqueueAlarmScheduleRequest")
            val workManager = WorkManager.getInstance(context)
            val alarmScheduleRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(ScheduleAlarmsWorker::class.java)
                .addTag(ALARM_SCHEDULER_TAG)
                .build()
            workManager.enqueue(alarmScheduleRequest)
        }

        const val TAG = "ScheduleAlarmsWorker"
        /**
         * Base request codes; each scheduling method adds the event id and a fixed offset, so for
         * event id 7 the alarm screen uses 888+7+4000 = 4895, the safe notification 889+7+5000 =
         * 5896 and the plain notification 889+7+6000 = 6896.
         */
        const val RC_ALARM = 888
        const val RC_NOTIFICATION = 889
    }

    /**
     * Registers the notification that accompanies a user event's alarm screen, firing one second
     * after it.
     */
    private fun scheduleSafeAlarmNotification(context: Context, event: EventEntity, alarmDateTime: LocalDateTime?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val intent = Intent(context, AlarmNotificationService::class.java)
        intent.putExtra("extraEventTitle", event.title)
        intent.putExtra("extraIsHolidayEvent", event.isHolidayEvent)
        intent.putExtra(
            "extraIsImportedEvent",
            event.isGoogleEvent || event.isBirthdayEvent
        )
        intent.putExtra("extraIsUserEvent", event.isUserEvent)
        // PendingIntent identity ignores extras, so a per-event action together with the request
        // code keeps events apart, and rescheduling the same event yields a matching PendingIntent
        // whose earlier alarm AlarmManager replaces.
        intent.action = "useless.action." + event.event_id
        // A null event id falls back to 0, so all such events share request code 5889.
        val intentId = RC_NOTIFICATION + (event.event_id?.toInt() ?: 0) + 5000
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(
                context,
                intentId,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(
                context,
                intentId,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
        if (alarmManager != null) {
            val now = LocalDateTime.now()
            // A null or non-future moment is logged and dropped rather than firing immediately.
            if (alarmDateTime?.isAfter(now) == true) {
                // The extra 1000 ms places this notification just after the alarm screen
                // registered for the same moment.
                val alarmTimestamp = getAlarmTimestamp(alarmDateTime) + 1000
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    alarmTimestamp,
                    pendingIntent
                )
                Log.d(TAG, "Safe alarm notification set to " + Date(alarmTimestamp))
            } else {
                Log.e(TAG, "Trying to schedule safe alarm notification in past, skipping...")
            }
        }
    }

    /**
     * Registers the notification for non-user events at exactly the computed moment, using a
     * request code range offset by 6000 instead of 5000.
     */
    private fun scheduleNotification(context: Context, event: EventEntity, alarmDateTime: LocalDateTime?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val intent = Intent(context, AlarmNotificationService::class.java)
        intent.putExtra("extraEventTitle", event.title)
        intent.putExtra("extraIsHolidayEvent", event.isHolidayEvent)
        intent.putExtra(
            "extraIsImportedEvent",
            event.isGoogleEvent || event.isBirthdayEvent
        )
        intent.putExtra("extraIsUserEvent", event.isUserEvent)
        intent.action = "useless.action." + event.event_id
        val intentId = RC_NOTIFICATION + (event.event_id?.toInt() ?: 0) + 6000
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(
                context,
                intentId,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(context, intentId, intent, PendingIntent.FLAG_IMMUTABLE)
        }
        if (alarmManager != null) {
            val now = LocalDateTime.now()
            if (alarmDateTime?.isAfter(now) == true) {
                val alarmTimestamp = getAlarmTimestamp(alarmDateTime)
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    alarmTimestamp,
                    pendingIntent
                )
                Log.d(TAG, "Notification set to " + Date(alarmTimestamp))
            } else {
                Log.e(TAG, "Trying to schedule notification in past, skipping...")
            }
        }
    }

    /**
     * On Android 10 and above the alarm starts the foreground audio service; below it opens
     * AlarmDialogActivity directly, in a fresh task because of CLEAR_TASK and NEW_TASK.
     */
    private fun scheduleAlarmScreenLaunch(context: Context, event: EventEntity, alarmDateTime: LocalDateTime?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val intentId = RC_ALARM + (event.event_id?.toInt() ?: 0) + 4000

        //from Android 10 start the alarm service, below it show the alarm in a full screen activity
        var pendingIntentAlarm1: PendingIntent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val intentStartSong: Intent = AudioAlarmService.getAlarmIntent(
                context,
                event.title ?: "Alarming"
            )
            pendingIntentAlarm1 = PendingIntent.getForegroundService(
                context,
                intentId,
                intentStartSong,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            val dialogIntent = Intent(context, AlarmDialogActivity::class.java)
            dialogIntent.putExtra("extraEventTitle", event.title)
            dialogIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            pendingIntentAlarm1 =
                PendingIntent.getActivity(context, intentId, dialogIntent, PendingIntent.FLAG_IMMUTABLE)
        }
        if (alarmManager != null) {
            val now = LocalDateTime.now()
            if (alarmDateTime?.isAfter(now) == true) {
                val alarmTimestamp = getAlarmTimestamp(alarmDateTime)
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    alarmTimestamp,
                    pendingIntentAlarm1
                )
                Log.d(TAG, "Alarm set to " + Date(alarmTimestamp))
            } else {
                Log.e(TAG, "Trying to schedule alarm in past, skipping...")
            }
        }
    }

    /**
     * Picks the date on which the event's alarm time should next fire, based on where today falls
     * between the start and end dates. Example with today the 10th at 09:00 and alarm 08:00: start
     * 10th, end 12th gives the 11th at 08:00; start 8th, end 10th gives null; start 12th gives the
     * 12th at 08:00 whatever the time now.
     */
    private fun getAlarmDateTime(
        startDate: LocalDate,
        endDate: LocalDate,
        alarmTime: LocalTime
    ): LocalDateTime? {
        val timeNow = LocalTime.now()
        val today = LocalDate.now()
        val alarmDateTime: LocalDateTime?
        if (startDate == today && endDate == today) {
            alarmDateTime = LocalDateTime.of(
                startDate.year,
                startDate.monthValue,
                startDate.dayOfMonth,
                alarmTime.hour,
                alarmTime.minute,
                alarmTime.second
            )
        } else if (startDate == today && endDate.compareTo(today) > 0) {
            // The event continues beyond today, so a passed alarm time moves to tomorrow instead
            // of being lost.
            alarmDateTime = if (alarmTime.isAfter(timeNow)) {
                //today
                LocalDateTime.of(
                    startDate.year,
                    startDate.monthValue,
                    startDate.dayOfMonth,
                    alarmTime.hour,
                    alarmTime.minute,
                    alarmTime.second
                )
            } else {
                //tomorrow
                val tomorrowLD = startDate.plusDays(1)
                LocalDateTime.of(
                    tomorrowLD.year,
                    tomorrowLD.monthValue,
                    tomorrowLD.dayOfMonth,
                    alarmTime.hour,
                    alarmTime.minute,
                    alarmTime.second
                )
            }
        } else if (startDate.compareTo(today) < 0 && endDate == today) {
            // Today is the event's last day, so there is no tomorrow to roll over to.
            if (alarmTime.isAfter(timeNow)) {
                //today
                alarmDateTime = LocalDateTime.of(
                    endDate.year,
                    endDate.monthValue,
                    endDate.dayOfMonth,
                    alarmTime.hour,
                    alarmTime.minute,
                    alarmTime.second
                )
            } else {
                //last day of the event and the alarm time has passed
                alarmDateTime = null
            }
        } else if (startDate.compareTo(today) < 0 && endDate.compareTo(today) > 0) {
            // Today lies strictly inside the event, so the alarm fires today if still ahead,
            // otherwise tomorrow.
            if (alarmTime.isAfter(timeNow)) {
                //today
                alarmDateTime = LocalDateTime.of(
                    today.year,
                    today.monthValue,
                    today.dayOfMonth,
                    alarmTime.hour,
                    alarmTime.minute,
                    alarmTime.second
                )
            } else {
                //tomorrow
                val tomorrowLD = today.plusDays(1)
                alarmDateTime = LocalDateTime.of(
                    tomorrowLD.year,
                    tomorrowLD.monthValue,
                    tomorrowLD.dayOfMonth,
                    alarmTime.hour,
                    alarmTime.minute,
                    alarmTime.second
                )
            }
        } else if (startDate.compareTo(today) > 0) {
            // get the date when the event starts
            alarmDateTime = LocalDateTime.of(
                startDate.year,
                startDate.monthValue,
                startDate.dayOfMonth,
                alarmTime.hour,
                alarmTime.minute,
                alarmTime.second
            )
        } else {
            // Reached when the event ended before today, or when end precedes start.
            alarmDateTime = null
        }
        return alarmDateTime
    }

    /**
     * Interprets the moment in the device's current time zone, so alarms follow local wall-clock
     * time.
     */
    private fun getAlarmTimestamp(datetime: LocalDateTime): Long {
        return datetime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    init {
        mContext = context
    }
}
