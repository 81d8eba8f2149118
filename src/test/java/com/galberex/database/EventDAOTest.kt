/*
 * Checks how EventDAO stores, filters and deletes events, and how EventEntity expands recurring
 * events, on a database cleared before each test. The helper builds user events at 21:30 with a
 * 09:05 alarm, ending on their start day unless told otherwise.
 */
package com.galberex.database

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class EventDAOTest {
    private val dao = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getDB().eventDAO()
    private val day = LocalDate.of(2026, 12, 14)

    @Before
    fun clear() = DBHelper.getInstance(RuntimeEnvironment.getApplication()).DB.clearAllTables()

    /**
     * repeat selects the series: 0 is a plain or daily range, 1 weekly, 2 monthly, 3 yearly, as
     * the expansions below show.
     */
    private fun event(title: String, start: LocalDate, end: LocalDate = start, repeat: Int = 0) =
        EventEntity.getUserManualEventFrom(title, start, end, LocalTime.of(21, 30), LocalTime.of(9, 5), repeat)

    @Test
    fun savedEventsComeBackWithTheirDatesTimesAndFlags() {
        dao.insertAll(listOf(event("Dentist", day),
            EventEntity.getHolidayEventFrom(7L, "Christmas", LocalDate.of(2026, 12, 25), LocalDate.of(2026, 12, 26)),
            event("New year party", LocalDate.of(2027, 1, 1))))
        val saved = dao.getAllUserEvents()
        // getAllUserEvents leaves out the holiday and keeps insertion order.
        assertEquals(listOf("Dentist", "New year party"), saved.map { it.title })
        with(saved[0]) {
            assertEquals(day, start_date)
            assertEquals(day, end_date)
            assertEquals(LocalTime.of(21, 30), event_time)
            assertEquals(LocalTime.of(9, 5), alarm_time)
            assertTrue(isUserEvent && isAlarmSet && !isHolidayEvent && !isRecurring)
        }
        // The holiday keeps the id it was given, 7, so it can be fetched by that id.
        val holiday = dao.getEventById(7L).single()
        assertTrue(holiday.isHolidayEvent && !holiday.isUserEvent)
        assertEquals(LocalDate.of(2026, 12, 26), holiday.end_date)

        // the month's period query, as the widget asks for December
        val december = dao.getAllForPeriodSync(LocalDate.of(2026, 12, 1), LocalDate.of(2027, 1, 1))
        // "New year party" on 1 January 2027 is missing, so an event that starts on the period's
        // end date falls outside it.
        assertEquals(listOf("Dentist", "Christmas"), december.map { it.title })
    }

    @Test
    fun recurringEventsExpandWithOneSharedRepeatId() {
        // A repeat-0 event spanning three days becomes three one-day events, each with start and
        // end on the same day.
        val daily = EventEntity.getRecurringEventsFrom(event("Trip", day, day.plusDays(2)))
        assertEquals(listOf(day, day.plusDays(1), day.plusDays(2)), daily.map { it.start_date })
        assertEquals(daily.map { it.start_date }, daily.map { it.end_date })

        val weekly = EventEntity.getRecurringEventsFrom(event("Gym", day, repeat = 1))
        // Weekly gives 104 entries, the last 103 weeks after the first; monthly gives 36, yearly
        // 10 (the last 9 years on).
        assertEquals(104, weekly.size)
        assertEquals(day.plusWeeks(103), weekly.last().start_date)
        val monthly = EventEntity.getRecurringEventsFrom(event("Rent", LocalDate.of(2027, 1, 31), repeat = 2))
        assertEquals(36, monthly.size)
        // 31 January plus one month falls back to 28 February 2027.
        assertEquals(LocalDate.of(2027, 2, 28), monthly[1].start_date)
        val yearly = EventEntity.getRecurringEventsFrom(event("Anniversary", day, repeat = 3))
        assertEquals(day.plusYears(9), yearly.last().start_date)
        for (series in listOf(daily, weekly, monthly, yearly)) {
            // Every entry of a series shares one repeat_event_id, and the first is marked
            // recurring.
            assertEquals(1, series.map { it.repeat_event_id }.distinct().size)
            assertTrue(series[0].isRecurring)
        }
        // A non-repeating event expands to itself alone, with no repeat id.
        assertEquals(listOf(null), EventEntity.getRecurringEventsFrom(event("Once", day)).map { it.repeat_event_id })

        dao.insertAll(weekly + yearly)
        // Deleting by the weekly series' id removes all 104 entries and leaves the 10 yearly ones.
        dao.deleteAllRecurringEventsBy(weekly[0].repeat_event_id!!)
        assertEquals(List(10) { "Anniversary" }, dao.getAllUserEvents().map { it.title })
    }
}
