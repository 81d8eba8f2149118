/*
 * Checks that CalendarImportService and BirthdayImportService copy the right events from a
 * calendar content provider into the event table and remove them on unsync. setUp empties the
 * database, grants calendar read access and fills a CalendarProviderStub with three calendars.
 * Each companion start method only queues an intent. runStarted then creates that service and
 * drains its looper, so the import is done before stored() reads the table.
 */
package com.galberex.sync

import android.Manifest
import android.app.IntentService
import android.content.ComponentName
import android.os.Looper
import com.galberex.TestWork
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.stubs.CalendarProviderStub
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class CalendarImportTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dao = DBHelper.getInstance(context).DB.eventDAO()
    /**
     * Fixture dates use the current year because the expected lists keep yearly events only for
     * last, this and next year, and leave out an event three years back.
     */
    private val year = LocalDate.now().year
    private val dentist = LocalDateTime.of(year, 3, 10, 14, 30)
    private val trip = LocalDate.of(year, 6, 1)
    private val birthday = LocalDate.of(year, 9, 5)
    /**
     * The calendar sync is expected to import only calendar 1's events: untitled event 14 with an
     * empty title, and yearly event 15 as three rows.
     */
    private val userEvents = listOf(
        EventEntity.getGoogleCalendarEventFrom(11, "Dentist", dentist, false, true),
        EventEntity.getGoogleCalendarEventFrom(14, "", dentist.plusDays(1), false, false),
        EventEntity.getGoogleCalendarEventFrom(12, "Trip", trip.atStartOfDay(), true, false)) +
        (year - 1..year + 1).map { EventEntity.getGoogleCalendarEventFrom(15, "Anniversary", LocalDate.of(it, 7, 4).atStartOfDay(), true, false) }

    /**
     * All-day events are given as UTC midnight, as the Android calendar provider stores them, so a
     * date maps to the same millis in any JVM time zone.
     */
    private fun utc(day: LocalDate) = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    @Before
    fun setUp() {
        DBHelper.getInstance(context).DB.clearAllTables()
        TestWork.init(context)
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR)
        // This authority is the one CalendarContract's URIs use, so the services' queries reach
        // this provider.
        val provider = Robolectric.setupContentProvider(CalendarProviderStub::class.java, "com.android.calendar")
        // The tests expect calendar 1's events from the calendar sync, calendar 3's from the
        // birthday sync, and none of calendar 2's.
        provider.addCalendar(1, "user@example.com", "Me", "user@example.com")
        provider.addCalendar(2, "user@example.com", "Holidays", "en.usa#holiday@group.v.calendar.google.com")
        provider.addCalendar(3, "user@example.com", "Birthdays", "addressbook#contacts@group.v.calendar.google.com")
        val dentistStart = dentist.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        provider.addEvent(11, 1, "Dentist", dentistStart, dentistStart + 3_600_000, false, true)
        // 86,400,000 ms is one day and 90,000,000 ms is 25 hours, so this untitled event lasts one
        // hour and starts a day after Dentist.
        provider.addEvent(14, 1, null, dentistStart + 86_400_000, dentistStart + 90_000_000, false, false)
        provider.addEvent(12, 1, "Trip", utc(trip), utc(trip.plusDays(1)), true, false)
        provider.addYearlyEvent(15, 1, "Anniversary", utc(LocalDate.of(2010, 7, 4)), true)
        provider.addEvent(13, 1, "Long ago", utc(trip.minusYears(3)), utc(trip.minusYears(3).plusDays(1)), true, false)
        provider.addEvent(21, 2, "Christmas", utc(LocalDate.of(year, 12, 25)), utc(LocalDate.of(year, 12, 26)), true, false)
        provider.addEvent(31, 3, "Ann's birthday", utc(birthday), utc(birthday.plusDays(1)), true, false)
        provider.addEvent(33, 3, null, utc(birthday.plusDays(1)), utc(birthday.plusDays(2)), true, false)
        provider.addYearlyEvent(32, 3, "Bob's birthday", utc(LocalDate.of(1990, 2, 14)), true)
    }

    /**
     * event_id is nulled so the ids on stored rows don't spoil the comparison; the expected lists
     * are sorted by start_date, so the DAO must return rows in that order.
     */
    private fun stored() = dao.getAllForPeriodSync(LocalDate.of(2000, 1, 1), LocalDate.of(2100, 1, 1)).map { it.copy(event_id = null) }

    // starts the service the companion asked for, as Android would (declared in the manifest), and waits for its worker thread
    private inline fun <reified T : IntentService> runStarted() {
        context.packageManager.getServiceInfo(ComponentName(context, T::class.java), 0)
        val controller = Robolectric.buildService(T::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        // IntentService handles its intents on its own looper, kept in the private mServiceLooper
        // field; idling that looper finishes the work before this returns.
        shadowOf(ReflectionHelpers.getField<Looper>(controller.get(), "mServiceLooper")).idle()
        // destroy has IntentService quit that looper, so the next call builds a fresh service.
        controller.destroy()
    }

    @Test
    fun calendarSyncImportsOnlyUserEventsAndUnsyncRemovesThem() {
        CalendarImportService.startSync(context)
        runStarted<CalendarImportService>()
        assertEquals(userEvents.sortedBy { it.start_date }, stored())

        CalendarImportService.startUnsync(context)
        runStarted<CalendarImportService>()
        assertEquals(emptyList<EventEntity>(), stored())
    }

    @Test
    fun birthdaySyncImportsOnlyContactsEventsAndItsUnsyncRemovesOnlyThose() {
        // The calendar sync runs first so the birthday unsync can be shown to leave the calendar
        // rows alone.
        CalendarImportService.startSync(context)
        runStarted<CalendarImportService>()
        BirthdayImportService.startSync(context)
        runStarted<BirthdayImportService>()
        val birthdays = listOf(EventEntity.getGoogleBirthdayEventFrom(31, "Ann's birthday", birthday.atStartOfDay()),
            EventEntity.getGoogleBirthdayEventFrom(33, "", birthday.plusDays(1).atStartOfDay())) +
            (year - 1..year + 1).map { EventEntity.getGoogleBirthdayEventFrom(32, "Bob's birthday", LocalDate.of(it, 2, 14).atStartOfDay()) }
        assertEquals((userEvents + birthdays).sortedBy { it.start_date }, stored())

        BirthdayImportService.startUnsync(context)
        runStarted<BirthdayImportService>()
        assertEquals(userEvents.sortedBy { it.start_date }, stored())
    }
}
