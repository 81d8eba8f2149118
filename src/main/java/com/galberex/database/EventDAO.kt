package com.galberex.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@Dao
interface EventDAO {
    @Query("SELECT * FROM event ORDER BY start_date ASC")
    fun getAll(): LiveData<List<EventEntity>>

    @Query("SELECT * FROM event WHERE from_google_calendar = 0 ORDER BY start_date ASC")
    fun getAllUserEvents(): List<EventEntity>

    @Query("SELECT * FROM event WHERE start_date = :today ORDER BY start_date ASC")
    fun getAllForTodaySync(today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM event WHERE start_date BETWEEN :from AND :to ORDER BY start_date ASC")
    fun getAllForPeriod(from: LocalDate, to: LocalDate): LiveData<List<EventEntity>>

    @Query("SELECT * FROM event WHERE start_date BETWEEN :from AND :to ORDER BY start_date ASC")
    fun getAllForPeriodSync(from: LocalDate, to: LocalDate): List<EventEntity>

    @Query("SELECT * FROM event WHERE start_date = :today AND event_time = :nowTime")
    fun getEventBy(today: LocalDate, nowTime: LocalTime): List<EventEntity>

    @Query("SELECT * FROM event WHERE id = :id")
    fun getEventById(id: Long): List<EventEntity>

    @Query("SELECT * FROM event WHERE google_event_id != '' AND repeat_google_rule_id == :repeatEventId")
    fun getAllRecurringEventsBy(repeatEventId: String): List<EventEntity>

    @Query("SELECT * FROM event WHERE start_date = :today AND event_time == :nowTime AND alarm == 0 ORDER BY color DESC")
    fun getNearestEvent(nowTime: LocalTime, today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM event WHERE start_date = :today AND alarm == 0 ORDER BY is_full_time DESC, CASE WHEN all_day IS 0 THEN event_time ELSE '23:00' END")
    fun getNearestEvent2(today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM event WHERE start_date >= :today AND alarm == 0 ORDER BY start_date ASC, all_day DESC, is_full_time DESC LIMIT 1")
    fun getNextNearestEvent(today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM event WHERE start_date >= :today AND alarm == 0 ORDER BY start_date ASC, color DESC, all_day DESC, is_full_time DESC LIMIT 1")
    fun getNearestNoAlarmEvents(today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM event WHERE from_google_calendar == 0")
    fun getUserEvent(): LiveData<List<EventEntity>>

    @Query("SELECT * FROM event WHERE start_date != :startDate AND end_date != :endDate AND event_time == :eventTime")
    fun getSameHolidayFor(startDate: LocalDate, endDate: LocalDate, eventTime: LocalTime): List<EventEntity>

    @Query("SELECT * FROM event WHERE start_date = :today AND alarm_time_offset > 0")
    fun getRemindEvents(today: LocalDate): List<EventEntity>

    @Insert
    fun insert(eventEntity: EventEntity): Long

    @Update
    fun update(event: EventEntity)

    @Update
    fun updateAll(events: List<EventEntity>)

    @Insert
    fun insertAll(eventsList: List<EventEntity>)

    @Delete
    fun deleteSingleEvent(event: EventEntity)

    @Query("DELETE FROM event WHERE from_google_calendar == 0")
    fun deleteAllAdminEvents()

    @Query("DELETE FROM event WHERE start_date = end_date AND from_google_calendar == 1")
    fun deleteAllGoogleBirthdayEvents()

    @Query("DELETE FROM event WHERE from_google_calendar == 1")
    fun deleteAllGoogleCalendarEvents()

    @Query("DELETE FROM event WHERE google_event_id != '' AND repeat_google_rule_id == :repeatEventId")
    fun deleteAllRecurringEventsBy(repeatEventId: String)
}
