/*
 * Compares events by turning each event's start_date and chosen time into an instant in the
 * device's default zone and comparing the epoch milliseconds.
 */
package com.galberex.database

import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

// Orders events by start date combined with alarm time (or event time when no alarm is set).
class EventTimeComparator internal constructor() : Comparator<EventEntity> {
    override fun compare(o1: EventEntity?, o2: EventEntity?): Int {
        return if (o1 == null || o2 == null) {
            // A null event sorts before any non-null one, and two nulls are equal.
            if (o1 == null && o2 == null) 0 else if (o1 == null) -1 else 1
        } else {
            var time1: LocalTime? = null
            var date1: LocalDateTime? = null
            if (o1.alarm_time != null || o1.event_time != null) {
                time1 = o1.alarm_time ?: o1.event_time
                // Seconds are dropped, so 09:30:45 and 09:30:10 on the same day compare equal.
                date1 = o1.start_date?.atTime(time1!!.hour, time1.minute, 0)
            }

            var date2: LocalDateTime? = null
            var time2: LocalTime? = null
            if (o2.alarm_time != null || o2.event_time != null) {
                time2 = o2.alarm_time ?: o2.event_time
                date2 = o2.start_date?.atTime(time2!!.hour, time2.minute, 0)
            }

            // An event that has neither time, or has no start_date, compares equal to any other
            // event.
            if (date1 == null || date2 == null) {
                0
            } else {
                ZonedDateTime.of(date1, ZoneId.systemDefault()).toInstant().toEpochMilli()
                    .compareTo(ZonedDateTime.of(date2, ZoneId.systemDefault()).toInstant().toEpochMilli())
            }
        }
    }
}
