package com.galberex.database

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class EventDAOTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dao = DBHelper.getInstance(context).getDB().eventDAO()

    @Test
    fun savedEventComesBackWithSameDatesTimesAndFlags() {
        val event = EventEntity.getUserManualEventFrom(
            "Dentist", LocalDate.of(2026, 12, 14), LocalDate.of(2026, 12, 14),
            LocalTime.of(9, 30), LocalTime.of(9, 0), 0)
        dao.insertAll(listOf(event))
        val saved = dao.getAllUserEvents()
        assertEquals(1, saved.size)
        assertEquals("Dentist", saved[0].title)
        assertEquals(LocalDate.of(2026, 12, 14), saved[0].start_date)
        assertEquals(LocalTime.of(9, 30), saved[0].event_time)
        assertEquals(LocalTime.of(9, 0), saved[0].alarm_time)
        assertTrue(saved[0].isUserEvent)
    }
}
