/*
 * Room data-access interface for the EVENT table: read queries that select events by date range,
 * alarm time, flags or repeat series id, plus inserts, updates and bulk deletes. Methods returning
 * LiveData are re-delivered by Room whenever the table changes. The others run on the calling
 * thread and return plain lists. Most read queries sort by start_date first, then by alarm or
 * event time.
 */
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
    @Query("SELECT * FROM EVENT ORDER BY start_date ASC, event_time ASC")
    fun getAll(): LiveData<List<EventEntity>>

    @Query("SELECT * FROM EVENT WHERE is_user_event = 1 ORDER BY start_date ASC, event_time ASC")
    fun getAllUserEvents(): List<EventEntity>

    /**
     * The four OR branches together amount to start_date <= today AND end_date >= today. An event
     * from yesterday to tomorrow matches through the last branch, while one that ended yesterday
     * matches none.
     */
    @Query("SELECT * FROM EVENT WHERE (start_date = :today and end_date = :today) OR (start_date = :today and end_date > :today) OR (start_date < :today and end_date = :today) OR (start_date < :today and end_date > :today) ORDER BY start_date ASC, alarm_time ASC, event_time ASC")
    fun getAllForTodaySync(today: LocalDate): List<EventEntity>

    /**
     * Overlap test with an exclusive upper bound: for from = the 1st and to = the 8th, an event
     * from the 30th to the 2nd matches, but one starting on the 8th does not.
     */
    @Query("SELECT * FROM EVENT WHERE start_date < :to AND end_date >= :from ORDER BY start_date ASC, end_date ASC, event_time ASC")
    fun getAllForPeriod(from: LocalDate, to: LocalDate): LiveData<List<EventEntity>>

    /**
     * Containment rather than overlap: with the same range from the 1st to the 8th, an event from
     * the 7th to the 8th is left out because end_date must fall before to.
     */
    @Query("SELECT * FROM EVENT WHERE start_date >= :from AND end_date < :to ORDER BY start_date ASC, alarm_time ASC, event_time ASC")
    fun getAllForPeriodSync(from: LocalDate, to: LocalDate): List<EventEntity>

    /**
     * Only events whose start_date is today can match, so a multi-day event that began earlier is
     * not returned even when its alarm_time equals nowTime.
     */
    @Query("SELECT * FROM EVENT WHERE alarm_time IS NOT NULL AND start_date = :today AND alarm_time = :nowTime ORDER BY start_date ASC, end_date ASC, alarm_time ASC")
    fun getEventBy(today: LocalDate, nowTime: LocalTime): List<EventEntity>

    /**
     * Returns an empty list when no row has this id, otherwise a list of one.
     */
    @Query("SELECT * FROM EVENT WHERE event_id = :id LIMIT 1")
    fun getEventById(id: Long): List<EventEntity>

    @Query("SELECT * FROM EVENT WHERE repeat_event_id = :repeatEventId")
    fun getAllRecurringEventsBy(repeatEventId: String): List<EventEntity>

    /**
     * Keeps alarm events that are still ahead. Events ending today count only if alarm_time is
     * after nowTime: at 10:00 an alarm at 09:00 is dropped and one at 11:00 is kept. Future and
     * still-running events pass whatever their time. At most 30 rows are returned.
     */
    @Query("SELECT * FROM EVENT WHERE alarm_time IS NOT NULL AND ((start_date = :today AND end_date = :today AND alarm_time > :nowTime) OR (start_date > :today) OR (start_date < :today AND end_date = :today AND alarm_time > :nowTime) OR (start_date = :today AND end_date > :today) OR (start_date < :today AND end_date > :today)) ORDER BY start_date ASC, end_date ASC, alarm_time ASC LIMIT 30")
    fun getNearestEvent(nowTime: LocalTime, today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM EVENT WHERE alarm_time IS NOT NULL AND (start_date <= :today AND end_date >= :today) ORDER BY start_date ASC, end_date ASC, alarm_time ASC")
    fun getNearestAlarmEvents(today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM EVENT WHERE alarm_time IS NOT NULL AND (start_date >= :today OR end_date >= :today) ORDER BY start_date ASC, end_date ASC, alarm_time ASC")
    fun getNextNearestEvent(today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM EVENT WHERE alarm_time IS NULL AND (start_date <= :today AND end_date >= :today) ORDER BY start_date ASC, end_date ASC, event_time ASC")
    fun getNearestNoAlarmEvents(today: LocalDate): List<EventEntity>

    @Query("SELECT * FROM EVENT WHERE is_user_event = 1 LIMIT 1")
    fun getUserEvent(): LiveData<List<EventEntity>>

    @Query("SELECT * FROM EVENT WHERE start_date = :startDate AND end_date = :endDate AND event_time = :eventTime AND admin_event = 1")
    fun getSameHolidayFor(startDate: LocalDate, endDate: LocalDate, eventTime: LocalTime): List<EventEntity>

    /**
     * Three kinds of rows from today on: series members with alarm_repeat_position above zero,
     * admin events, and events outside any series with position zero.
     */
    @Query("SELECT * FROM EVENT WHERE start_date >= :today AND ((repeat_event_id is NOT NULL AND alarm_repeat_position > 0) OR admin_event = 1 OR (repeat_event_id is NULL AND alarm_repeat_position = 0)) ORDER BY start_date ASC")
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

    @Query("DELETE FROM EVENT WHERE admin_event = 1")
    fun deleteAllAdminEvents()

    @Query("DELETE FROM EVENT WHERE birthday_event_id != 0")
    fun deleteAllGoogleBirthdayEvents()

    @Query("DELETE FROM EVENT WHERE google_event_id != 0")
    fun deleteAllGoogleCalendarEvents()

    /**
     * Removes every row of the series in one statement.
     */
    @Query("DELETE FROM EVENT WHERE repeat_event_id = :repeatEventId")
    fun deleteAllRecurringEventsBy(repeatEventId: String)
}
