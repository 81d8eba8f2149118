/*
 * Converts times and dates to and from the String and Long values Room stores. Times are written
 * as 12-hour text with an AM/PM marker, but reading also accepts 24-hour text. Dates are stored as
 * epoch milliseconds at UTC midnight and read back as the UTC calendar day, so 2020-01-02 becomes
 * 1577923200000. Nulls map to null in both directions.
 */
package com.galberex.database

import androidx.room.TypeConverter
import java.util.Locale
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class DBConverters {

    @TypeConverter
    fun localTimeFromTimestamp(timestamp: String?): LocalTime? {
        return timestamp?.let {
            // Uppercasing lets a lowercase marker match the Locale.US AM/PM text: "2:30 pm" parses
            // with "h:m a" to 14:30, while "14:30" has no marker and is parsed with "H:m".
            val hourMinFormatter = DateTimeFormatter.ofPattern(if (
                it.toUpperCase(Locale.US).endsWith("AM", ignoreCase = true)
                || it.toUpperCase(Locale.US).endsWith("PM", ignoreCase = true)
            ) {
                "h:m a"
            } else {
                "H:m"
            }, Locale.US)

            LocalTime.parse(it.toUpperCase(Locale.US), hourMinFormatter)
        }
    }

    @TypeConverter
    fun timestampFromLocalTime(time: LocalTime?): String? {
        val hourMinFormatter = DateTimeFormatter.ofPattern("h:m a", Locale.US)
        return time?.let {
            it.format(hourMinFormatter)
        }
    }

    @TypeConverter
    fun localDateFromTimestamp(timestamp: Long?): LocalDate? {
        return timestamp?.let {
            val zoneId = ZoneId.of("UTC+0")
            val instant = Instant.ofEpochMilli(it)

            // create instant of time + UTC zonetime
            val zonedDateTime = LocalDateTime.ofInstant(instant, zoneId)
                .atZone(zoneId)

            // Any millisecond within a UTC day yields that day, so 1577923200000 plus one hour
            // still reads as 2020-01-02.
            LocalDate.of(zonedDateTime.year, zonedDateTime.monthValue, zonedDateTime.dayOfMonth)
        }
    }

    @TypeConverter
    fun timestampFromLocalDate(date: LocalDate?): Long? {
        return date?.let {
            val zoneId = ZoneId.of("UTC+0")

            // when x.atTime(0,0,0,0) -> we ONLY care about a date only
            val zonedDateTime = ZonedDateTime.of(date, LocalTime.of(0,0,0,0), zoneId)

            return zonedDateTime.toInstant().toEpochMilli()
        }
    }
}
