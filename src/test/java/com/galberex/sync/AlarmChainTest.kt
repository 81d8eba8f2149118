/*
 * Follows events from the database through scheduled alarms, services, receivers and posted
 * notifications. Each test empties the database and makes WorkManager synchronous. schedule()
 * starts AlarmSchedulerService and drains the main looper so its workers run and register alarms
 * in the shadow AlarmManager. Tests then pick an alarm by the component of its PendingIntent,
 * check its trigger time, and either fire it or start the service or call the receiver by hand.
 * The notifications posted to the shadow NotificationManager are then inspected.
 */
package com.galberex.sync

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.galberex.LaunchActivity
import com.galberex.MainActivity
import com.galberex.R
import com.galberex.TestWork
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.util.AlarmNotificationService
import com.galberex.util.AudioAlarmService
import com.galberex.util.NoAlarmEventReceiver
import com.galberex.util.RemindEventReceiver
import com.galberex.util.Schedule7DaysRemindEventReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlarmChainTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val dao = DBHelper.getInstance(ctx).getDB().eventDAO()
    private val alarms = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The shadow keeps every posted notification, so each test can assert on exact counts.
     */
    private val notifications = shadowOf(manager)

    @Before
    fun setUp() {
        DBHelper.getInstance(ctx).DB.clearAllTables()
        TestWork.init(ctx)
    }

    private fun schedule() {
        AlarmSchedulerService.startService(ctx)
        // Workers are started through the main thread, so this drain is what turns the service
        // start into alarms.
        TestWork.runPending()
    }

    /**
     * single() fails when no alarm, or more than one, targets the class.
     */
    private fun alarmFor(target: Class<*>) =
        alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == target.name }

    /**
     * Uses the system default zone, the same conversion the trigger times are compared against.
     */
    private fun millis(at: LocalDateTime) = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    private fun assertOpensMainActivityOn(n: Notification, date: LocalDate) {
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertEquals(date.toString(), open.getStringExtra("selectedDate"))
    }

    @Test
    fun userAlarmRingsAtItsTimeAndItsStopButtonEndsIt() {
        // Tomorrow keeps the alarm in the future whatever time the test runs.
        val tomorrow = LocalDate.now().plusDays(1)
        dao.insert(EventEntity.getUserManualEventFrom("Dentist", tomorrow, tomorrow, LocalTime.of(9, 30), LocalTime.of(9, 0), 0))
        schedule()

        val alarm = alarmFor(AudioAlarmService::class.java)
        // The trigger is the 09:00 alarm time, not the 09:30 event time.
        assertEquals(millis(tomorrow.atTime(9, 0)), alarm.triggerAtTime)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.windowLengthMs)
        // Firing sends the alarm's PendingIntent, which shows up as a started service carrying the
        // title.
        alarms.fireAlarm(alarm)
        val start = shadowOf(ctx).nextStartedService
        assertEquals("Dentist", start.getStringExtra("extraEventTitle"))

        val service = Robolectric.buildService(AudioAlarmService::class.java, start).create().startCommand(0, 1)
        val posted = notifications.allNotifications.single()
        // The expanded RemoteViews are inflated into a throwaway FrameLayout so their texts and
        // buttons can be inspected.
        val expanded = posted.bigContentView.apply(ctx, FrameLayout(ctx))
        assertEquals("Dentist", expanded.findViewById<TextView>(R.id.notification_text).text)
        // The button's PendingIntent starts the service again; that intent is handed back as start
        // id 2.
        expanded.findViewById<View>(R.id.notification_button).performClick()
        service.withIntent(shadowOf(ctx).nextStartedService).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aSecondAlarmRingsItsFullMinute() {
        // The second alarm starts at 30 s. At 80 s the service is still running, and by 90 s, 60 s
        // after the second start, it has stopped itself.
        val service = Robolectric.buildService(AudioAlarmService::class.java, AudioAlarmService.getAlarmIntent(ctx, "Dentist"))
            .create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        service.withIntent(AudioAlarmService.getAlarmIntent(ctx, "Gym")).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50))
        assertFalse(shadowOf(service.get()).isStoppedBySelf)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun userEventNotificationSounds() {
        // as scheduleSafeAlarmNotification sends a user event's alarm
        Robolectric.buildService(AlarmNotificationService::class.java, Intent(ctx, AlarmNotificationService::class.java)
            .putExtra("extraEventTitle", "Dentist").putExtra("extraIsHolidayEvent", false).putExtra("extraIsImportedEvent", false))
            .create().startCommand(0, 1)
        // from Android 8 a notification sounds as its channel does
        assertNotNull(manager.getNotificationChannel(notifications.allNotifications.single().channelId).sound)
    }

    /**
     * A holiday gets only a notification alarm at 01:01 of its day, and no audio alarm.
     */
    @Test
    fun holidayGetsASilentNotificationInsteadOfRinging() {
        val tomorrow = LocalDate.now().plusDays(1)
        dao.insert(EventEntity.getHolidayEventFrom(5, "Flag Day", tomorrow, tomorrow))
        schedule()

        assertTrue(alarms.scheduledAlarms.none { shadowOf(it.operation).savedIntent.component?.className == AudioAlarmService::class.java.name })
        val alarm = alarmFor(AlarmNotificationService::class.java)
        assertEquals(millis(tomorrow.atTime(1, 1)), alarm.triggerAtTime)
        alarms.fireAlarm(alarm)
        val service = Robolectric.buildService(AlarmNotificationService::class.java, shadowOf(ctx).nextStartedService)
            .create().startCommand(0, 1).get()

        val posted = notifications.allNotifications.single()
        assertEquals("Today: Flag Day", text(posted))
        // Silent twice over: no sound on the notification and none on its channel.
        assertNull(posted.sound)
        assertNull(manager.getNotificationChannel(posted.channelId).sound)
        // A holiday's notification opens LaunchActivity and not a date in MainActivity.
        assertEquals(LaunchActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun reminderTheDayBeforeOpensTheEventsDate() {
        // Two days ahead, so the day-before reminder still lies in the future.
        val day = LocalDate.now().plusDays(2)
        dao.insert(EventEntity.getUserManualEventFrom("Exam", day, day, LocalTime.of(10, 0), LocalTime.of(10, 0), 0))
        val week = day.plusDays(7)
        dao.insert(EventEntity.getUserManualEventFrom("Passport office", week, week, LocalTime.of(11, 0), LocalTime.of(11, 0), 0))
        schedule()
        // The seven-day receiver fires seven days before the second event's 11:00 alarm, plus one
        // second: day + 7 at 11:00 gives day at 11:00:01.
        assertEquals(millis(day.atTime(11, 0)) + 1000, alarmFor(Schedule7DaysRemindEventReceiver::class.java).triggerAtTime)

        val alarm = alarmFor(RemindEventReceiver::class.java)
        // The reminder fires at the alarm time on the day before, plus one second.
        assertEquals(millis(day.minusDays(1).atTime(10, 0)) + 1000, alarm.triggerAtTime)
        // delivered to the alarm's component only, as Android does (Robolectric's broadcast would also hand it
        // to the 2-day and 30-day receivers, which listen for the same action)
        val remind = shadowOf(alarm.operation).savedIntent
        // The explicit intent resolves to RemindEventReceiver alone, which is why it is then
        // called directly.
        assertEquals(RemindEventReceiver::class.java.name, ctx.packageManager.queryBroadcastReceivers(remind, 0).single().activityInfo.name)
        RemindEventReceiver().onReceive(ctx, remind)
        val posted = notifications.allNotifications.single()
        assertEquals("Tomorrow: Exam", text(posted))
        assertOpensMainActivityOn(posted, day)
    }

    @Test
    fun eventWithoutAlarmIsNotifiedAndOpensItsDate() {
        val today = LocalDate.now()
        // insert returns the new row's id, which the receiver uses to load the event.
        val id = dao.insert(EventEntity.getUserManualEventFrom("Call mom", today, today, LocalTime.of(18, 0), null, 0))
        // as ScheduleNoAlarmEventsWorker's alarm sends it
        ctx.sendBroadcast(Intent(ctx, NoAlarmEventReceiver::class.java)
            .setAction("action_no_alarm_events").putExtra("extraEventId", id))
        // Idling delivers the queued broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle()
        val posted = notifications.allNotifications.single()
        assertEquals("Call mom", text(posted))
        assertOpensMainActivityOn(posted, today)

        // another event's notification opens its own date, not the first one's
        val other = dao.insert(EventEntity.getUserManualEventFrom("Pay rent", today.plusDays(1), null, LocalTime.of(9, 0), null, 0))
        NoAlarmEventReceiver().onReceive(ctx, Intent("action_no_alarm_events").putExtra("extraEventId", other))
        assertOpensMainActivityOn(notifications.allNotifications.first { text(it) == "Pay rent" }, today.plusDays(1))
    }

    @Test
    fun missingTitleExtrasOrEventPostNothing() {
        // Starting with no title extra makes the service stop itself without posting.
        val audio = Robolectric.buildService(AudioAlarmService::class.java,
            Intent(ctx, AudioAlarmService::class.java).setAction(AudioAlarmService.ACTION_START_ALARM)).create().startCommand(0, 1)
        assertTrue(shadowOf(audio.get()).isStoppedBySelf)
        // Only a title is given, without the holiday and imported flags.
        Robolectric.buildService(AlarmNotificationService::class.java,
            Intent(ctx, AlarmNotificationService::class.java).putExtra("extraEventTitle", "x")).create().startCommand(0, 1)
        // An id with no matching event gives no reminder.
        RemindEventReceiver().onReceive(ctx, Intent("action_remind_events").putExtra("extraEventId", 404L))
        // None of the three calls above posted anything.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
