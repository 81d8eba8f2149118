/*
 * Turns dates, times and pixel sizes into display strings and values for the UI. Date patterns and
 * month names change when Constants.currentLocale has the country "ru", and the event text
 * builders format dates with that locale. getDateTimeTextFor builds the date range the same way as
 * getDateTextFor, then may append a time formatted through getFormattedTime with the pattern from
 * CustomizationHelper. All members are stateless companion functions.
 */
package com.galberex.util

import android.content.Context
import android.content.res.Resources
import com.galberex.database.EventEntity
import org.threeten.bp.LocalTime
import org.threeten.bp.Month
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle

class FormatUtils {

    companion object {
        /**
         * Only the first character is uppercased and the rest is kept as is, so "hello world"
         * gives "Hello world"; an empty string is returned unchanged.
         */
        fun firstLetterUpperCase(text: String): String {
            if (text.isNotEmpty()) {
                val firstLetter = text.substring(0, 1)
                return if (text.length > 1) {
                    val restLetters = text.substring(1, text.length)
                    firstLetter.toUpperCase() + restLetters
                } else {
                    firstLetter.toUpperCase()
                }
            }

            return text
        }

        fun dpToPx(dp: Int): Int {
            // Uses the system display density and truncates toward zero: at density 2.75, 10 dp
            // gives 27.5, returned as 27.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        fun pxToDp(px: Int): Int {
            // Same truncation as dpToPx, so a round trip can lose a unit: 27 px at density 2.75
            // gives 9.8, returned as 9.
            return (px / Resources.getSystem().displayMetrics.density).toInt()
        }

        fun getFormattedTime(time: LocalTime?, context: Context): String {
            // The pattern is read even when time is null; a null time yields an empty string.
            val timeFormatPattern = CustomizationHelper.getTimeFormat(context)
            return if (time != null) {
                val formatter = DateTimeFormatter.ofPattern(timeFormatPattern)
                time.format(formatter)
            } else {
                ""
            }
        }

        fun getToolbarDateFormatPattern(): String {
            return if (Constants.currentLocale.country.equals("ru", ignoreCase = true)) {
                "d MMMM, yyyy"
            } else {
                "d MMMM yyyy"
            }
        }

        fun getWidgetDateFormatPattern(): String {
            return if (Constants.currentLocale.country.equals("ru", ignoreCase = true)) {
                "EEEE, d MMM"
            } else {
                "EEEE, d MMM"
            }
        }

        fun getAlarmDateFormatPattern(): String {
            return if (Constants.currentLocale.country.equals("ru", ignoreCase = true)) {
                "EEEE, d MMMM, yyyy"
            } else {
                "EEEE, d MMMM yyyy"
            }
        }

        fun getMonthName(month: Month): String {
            // Special case for Russian language
            return if (Constants.currentLocale.country.equals("ru", ignoreCase = true)) {
                getCorrectRuMonthName(month)
            } else {
                month.getDisplayName(TextStyle.FULL, Constants.currentLocale)
            }
        }

        fun getDateTimeTextFor(event: EventEntity, dateFormatPattern: String, context: Context): String {
            val dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern, Constants.currentLocale)
            var dateTimeText = event.start_date?.format(dateFormatter) ?: ""

            // Equal start and end dates produce a single date; a null start with an end date still
            // yields " - " followed by the end date.
            if (event.end_date != null && event.end_date != event.start_date) {
                // Append the end date for multi-day events
                dateTimeText = dateTimeText + " - " + event.end_date?.format(dateFormatter)
            }

            // A Google event whose alarm is set to exactly 08:00 counts as having no specific
            // time, so no time is appended.
            val hasDefaultGoogleAlarm = event.isGoogleEvent &&
                    event.isAlarmSet &&
                    event.alarm_time == LocalTime.of(8, 0)

            if (!event.isHolidayEvent && !event.isBirthdayEvent && !hasDefaultGoogleAlarm) {
                // The alarm time takes precedence over the event time; if both are null only the
                // date text is returned.
                val eventTime = event.alarm_time ?: event.event_time
                if (eventTime != null) {
                    // Check is alarm time set, otherwise load "non-pin" event time
                    dateTimeText = dateTimeText + " " + getFormattedTime(eventTime, context)
                }
            }

            return dateTimeText
        }

        /**
         * Same date range rules as getDateTimeTextFor, without any time part.
         */
        fun getDateTextFor(event: EventEntity, dateFormatPattern: String): String {
            val dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern, Constants.currentLocale)
            var dateText = event.start_date?.format(dateFormatter) ?: ""
            if (event.end_date != null && event.end_date != event.start_date) {
                dateText = dateText + " - " + event.end_date?.format(dateFormatter)
            }
            return dateText
        }

        /**
         * Gives fixed lowercase names for each month in place of the locale's display name.
         */
        private fun getCorrectRuMonthName(month: Month): String {
            return when (month) {
                Month.JANUARY -> "январь"
                Month.FEBRUARY -> "февраль"
                Month.MARCH -> "март"
                Month.APRIL -> "апрель"
                Month.MAY -> "май"
                Month.JUNE -> "июнь"
                Month.JULY -> "июль"
                Month.AUGUST -> "август"
                Month.SEPTEMBER -> "сентябрь"
                Month.OCTOBER -> "октябрь"
                Month.NOVEMBER -> "ноябрь"
                Month.DECEMBER -> "декабрь"
                else -> month.getDisplayName(TextStyle.FULL, Constants.currentLocale)
            }
        }
    }

}
