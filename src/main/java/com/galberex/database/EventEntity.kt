/*
 * Holds one calendar event as a mutable data class and converts it to and from a fourteen-column
 * string row, a JSON-mapped holiday model, and Google calendar or birthday data. The companion's
 * factory methods fill the fields differently for each source, and the is-flags read those fields
 * back to tell the sources apart. getBackupArray writes dates as yyyy-MM-dd and times as hh:mm a,
 * and from(Array) parses them back through parseDateFromText and parseTimeFromText. The column
 * order in getBackupArray, getColumnNames and from(Array) must therefore stay in step.
 * getRecurringEventsFrom expands one event into dated copies that share a random repeat id, and it
 * also writes that id into the event passed in.
 */
package com.galberex.database

import com.galberex.web.EventGsonModel
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.Month
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.format.DateTimeParseException
import org.threeten.bp.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import kotlin.math.min

/**
 * alarm_repeat_position chooses how getRecurringEventsFrom expands the event: 0 gives one copy per
 * day across the date range, 1 weekly, 2 monthly and 3 yearly. For the flags below, a zero in the
 * Google or birthday id fields counts as absent, the same as null.
 */
data class EventEntity(
        var event_id: Long?,

        var title: String?,

        var start_date: LocalDate?,
        var end_date: LocalDate?,
        var admin_event: Boolean,
        var event_time: LocalTime?,
        var alarm_time: LocalTime?,
        var alarm_repeat_position: Int,
        var google_event_id: Int?,
        var google_reminder_id: Int?,
        var birthday_event_id: Int?,
        var birthday_reminder_id: Int?,
        var is_original_event: Boolean,
        var repeat_event_id: String?,
        var is_user_event: Boolean
   ) {


    /**
     * Only alarm_time is checked; alarm_repeat_position plays no part.
     */
    val isAlarmSet: Boolean
        get() = alarm_time != null

    val isBirthdayEvent: Boolean
        get() = (birthday_event_id!=null && birthday_event_id!= 0)

    /**
     * getGoogleBirthdayEventFrom stores 0 here, so the birthday events it builds are not reported
     * as Google events.
     */
    val isGoogleEvent: Boolean
        get() = google_event_id!=null && google_event_id!= 0

    val isUserEvent: Boolean
        get() = is_user_event

    /**
     * getHolidayEventFrom is the only factory here that sets this to true; from(Array) restores it
     * from column 4.
     */
    val isHolidayEvent: Boolean
        get() = admin_event

    fun print(): String {
        // Debug text that shows only the id, title, dates and times.
        return "id: $event_id\ntitle: $title\nstartDate: $start_date\nEnd date: $end_date\nEvent time: $event_time\nAlarm Time: $alarm_time"
    }

    fun getAlarmTime(): LocalTime? {
        return alarm_time
    }

    /**
     * Non-null after getRecurringEventsFrom assigns a repeat id, or when column 13 of a backup row
     * is non-empty.
     */
    val isRecurring get() = (repeat_event_id !=null)

    /**
     * Builds a new instance with the same field values, so getRecurringEventsFrom can shift each
     * copy's dates without changing the source event; the field objects themselves are shared.
     */
    fun copy(): EventEntity {
        return EventEntity(
                event_id,
                title,
                start_date,
                end_date,
                admin_event,
                event_time,
                alarm_time,
                alarm_repeat_position,
                google_event_id,
                google_reminder_id,
                birthday_event_id,
                birthday_reminder_id,
                is_original_event,
                repeat_event_id,
                is_user_event)
    }

    /**
     * Writes the fields in the CSV column order listed in the companion, using empty text for null
     * optional values. event_id goes through plain toString, so a null id is written as the text
     * null rather than as empty text.
     */
    fun getBackupArray():Array<String>{
        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // The twelve-hour pattern with a US locale writes 20:05 as 08:05 PM, which is the shape
        // parseTimeFromText tries first.
        val timeFormatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.US)


        // Fourteen slots, one per column; is_user_event has no slot, and from(Array) sets it to
        // true on read.
        val dataArray = Array<String>(14) { _ -> "" }

        dataArray[0] = this.event_id.toString()
        dataArray[1] = this.title?:""
        dataArray[2] = this.start_date?.format(dateFormatter)?:""
        dataArray[3] = this.end_date?.format(dateFormatter)?:""
        dataArray[4] = this.admin_event.toString()
        dataArray[5] = this.event_time?.format(timeFormatter)?:""
        dataArray[6] = this.alarm_time?.format(timeFormatter)?:""
        dataArray[7] = this.alarm_repeat_position.toString()
        dataArray[8] = this.google_event_id?.toString()?:""
        dataArray[9] = this.google_reminder_id?.toString()?:""
        dataArray[10] = this.birthday_event_id?.toString()?:""
        dataArray[11] = this.birthday_reminder_id?.toString()?:""
        dataArray[12] = this.is_original_event.toString()
        dataArray[13] = this.repeat_event_id?:""

        return dataArray
    }

    companion object {

        const val TAG = "EventEntity"

        /*
                    CSV Line Format
                    0. Event Id
                    1. Event Title
                    2. Start Date
                    3. End Date
                    4. Admin Event
                    5. Event Time
                    6. Alarm Time
                    7. Alarm Repetition Position
                    8. Google Event Id
                    9. Google Reminder Id
                    10. Birthday Event Id
                    11. Birthday Reminder Id
                    12. Is Original Event
                    13. Event Repeat Id
         */

        private fun getMonth(m: String): Month? {
            // Only three-letter English abbreviations match, in any letter case and with
            // surrounding spaces removed; anything else, such as a full month name, gives null.
            return when (m.trim().lowercase(Locale.US)) {
                "jan" -> Month.JANUARY
                "feb" -> Month.FEBRUARY
                "mar" -> Month.MARCH
                "apr" -> Month.APRIL
                "may" -> Month.MAY
                "jun" -> Month.JUNE
                "jul" -> Month.JULY
                "aug" -> Month.AUGUST
                "sep" -> Month.SEPTEMBER
                "oct" -> Month.OCTOBER
                "nov" -> Month.NOVEMBER
                "dec" -> Month.DECEMBER
                else -> null
            }
        }


        /**
         * Rebuilds an event from a row laid out like getBackupArray. Any exception, such as from a
         * short array or a non-numeric id or repeat position, is printed and turns into a null
         * result. Empty or non-numeric optional ids become null, and only the text true, in any
         * case, gives a true flag. Every restored event is marked as a user event.
         */
        fun from(line: Array<String>):EventEntity? {
            var entity:EventEntity? = null

            try {

                val eventId:Long = line[0].toLong()
                val eventTitle:String? = line[1]
                val start: LocalDate? = parseDateFromText(line[2])
                val end: LocalDate? = parseDateFromText(line[3])
                val adminEvent: Boolean = line[4].toBoolean()
                val eventTime: LocalTime?  = parseTimeFromText(line[5])
                val alarmTime: LocalTime? = parseTimeFromText(line[6])
                val alarmRepeatPosition: Int = line[7].toInt()
                val googleEventId: Int? = line[8].toIntOrNull()
                val googleReminderId: Int? = line[9].toIntOrNull()
                val birthdayEventId: Int? = line[10].toIntOrNull()
                val birthdayReminderId: Int? = line[11].toIntOrNull()
                val isOriginalEvent: Boolean = line[12].toBoolean()
                // An empty column means not recurring, matching the empty text getBackupArray
                // writes for a null repeat id.
                val eventRepeatId: String? = if(line[13]!="") line[13] else null

                // eventTitle cannot be null when read from a String array, so this check in effect
                // rejects rows whose dates or event time did not parse. A missing alarm time is
                // allowed.
                if(eventTitle!=null && start!=null && end!=null && eventTime!=null) {

                    entity = EventEntity(
                            eventId,
                            eventTitle,
                            start,
                            end,
                            adminEvent,
                            eventTime,
                            alarmTime,
                            alarmRepeatPosition,
                            googleEventId,
                            googleReminderId,
                            birthdayEventId,
                            birthdayReminderId,
                            isOriginalEvent,
                            eventRepeatId,
                            true
                    )
                }
            }
            catch(e:Exception){
                e.printStackTrace()
            }

            return entity
        }

        /**
         * Returns a new comparator instance on each call.
         */
        fun getEventTimeComparator():Comparator<EventEntity>{
            return EventTimeComparator()
        }

        /**
         * Header names in the same fourteen-column order as getBackupArray and from(Array).
         */
        fun getColumnNames(): Array<String> {

            return arrayOf(
                    "id",
                    "title",
                    "startDate",
                    "endDate",
                    "adminEvent",
                    "eventTime",
                    "alarmTime",
                    "alarmRepeatPosition",
                    "googleEventId",
                    "googleReminderId",
                    "birthdayEventId",
                    "birthdayReminderId",
                    "isOriginalEvent",
                    "repeatEventId"
            )
        }


        /**
         * Builds a holiday event when the id, title and both dates are present; otherwise it
         * returns null. Dates must be exactly yyyy-MM-dd, and a DateTimeParseException from
         * LocalDate.parse is not caught here, so it reaches the caller.
         */
        fun from(gsonEvent: EventGsonModel): EventEntity? {

            val id: Long? = gsonEvent.id
            val title: String? = gsonEvent.title
            val startDate: String? = gsonEvent.start_date
            val endDate: String? = gsonEvent.end_date

            var entity: EventEntity? = null
            if (id != null && title != null && startDate != null && endDate != null) {
                val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")

                val start = LocalDate.parse(startDate, fmt)
                val end = LocalDate.parse(endDate, fmt)

                entity = getHolidayEventFrom(id,title,start,end)
            }

            return entity
        }

        /**
         * Keeps only the date part of startDateTime, so the event starts and ends on that day. For
         * 2021-06-21T14:30 with isAllDay false, eventTime is 14:30, and with hasAlarm true the
         * alarm is also 14:30. All-day events use midnight. Without an alarm, the alarm time is
         * still set to 08:00, so isAlarmSet is true either way. The Google id fills both the event
         * and reminder id fields.
         */
        fun getGoogleCalendarEventFrom(googleEventId: Int, title: String, startDateTime: LocalDateTime,isAllDay:Boolean, hasAlarm:Boolean): EventEntity {
            val startDate = LocalDate.of(startDateTime.year,startDateTime.monthValue,startDateTime.dayOfMonth)
            val eventTime = if(isAllDay) LocalTime.of(0,0,0) else
                LocalTime.of(startDateTime.hour,startDateTime.minute,0)
            val alarmTime = if(hasAlarm) eventTime else LocalTime.of(8,0,0)

            return EventEntity(
                    null,
                    title,
                    startDate,
                    startDate,
                    false,
                    eventTime,
                    alarmTime,
                    0,
                    googleEventId,
                    googleEventId,
                    null,
                    null,
                    false,
                    null,
                    false)
        }


        /**
         * The Google ids are set to 0 and the birthday ids carry googleEventId, so isBirthdayEvent
         * is true for any non-zero id and isGoogleEvent is false. The event time is midnight and
         * the alarm is 07:00.
         */
        fun getGoogleBirthdayEventFrom(googleEventId: Int, title: String, startDateTime: LocalDateTime): EventEntity {
            val startDate = LocalDate.of(startDateTime.year,startDateTime.monthValue,startDateTime.dayOfMonth)
            return EventEntity(
                    null,
                    title,
                    startDate,
                    startDate,
                    false,
                    LocalTime.of(0, 0, 0),
                    LocalTime.of(7,0,0),
                    0,
                    0,
                    0,
                    googleEventId,
                    googleEventId,
                    false,
                    null,
                    false)
        }


        /**
         * Keeps uid as event_id, whereas the Google and manual factories leave the id null;
         * admin_event true makes isHolidayEvent true.
         */
        fun getHolidayEventFrom(uid:Long,title:String,startDate:LocalDate,endDate: LocalDate): EventEntity {
            return EventEntity(
                    uid,
                    title,
                    startDate,
                    endDate,
                    true,
                    LocalTime.of(0, 0),
                    LocalTime.of(1, 1),
                    0,
                    null,
                    null,
                    null,
                    null,
                    true,
                    null,
                    false)
        }

        /**
         * A null endDate falls back to startDate, producing a one-day event. The result is marked
         * as both the original event and a user event.
         */
        fun getUserManualEventFrom(title: String, startDate: LocalDate?, endDate: LocalDate?, eventTime: LocalTime, alarmTime:LocalTime?, alarmRepeatMode:Int): EventEntity {

            return EventEntity(
                    null,
                    title,
                    startDate,
                    endDate?:startDate,
                    false,
                    eventTime,
                    alarmTime,
                    alarmRepeatMode,
                    null,
                    null,
                    null,
                    null,
                    true,
                    null,
                    true)
        }

        // Expand Multi-Date Events. Allow up to One-Year
        fun getRecurringEventsFrom(event: EventEntity):ArrayList<EventEntity>{

            // A position outside 0 to 3 matches no branch, so the list comes back empty and the
            // event is left unchanged.
            val position = event.alarm_repeat_position
            val resultSet  = ArrayList<EventEntity>()

            // Id shared by every occurrence of this recurring event
            val repeatEventId = UUID.randomUUID().toString()

            // Position 0 spans the event's own date range, giving one single-day copy per day with
            // both ends included. For a June 1 start and a June 3 end, daysCount is 2 and copies
            // fall on June 1, 2 and 3. The range is capped, so at most 367 copies are made. A null
            // start gives 0 days.
            if(position==0) {

                val daysCount = event.start_date?.until(event.end_date, ChronoUnit.DAYS)?:0
                if (daysCount>0){

                    // The id is written onto the source before copying so every copy inherits it;
                    // the caller's event is therefore changed as well.
                    event.repeat_event_id = repeatEventId

                    for(i in 0..min(daysCount.toInt(),366)){

                        resultSet.add(event.copy().apply {
                            // Each offset is added to the source's unchanged start_date, not to
                            // the previous copy's date, so the steps do not drift.
                            this.start_date = event.start_date?.plusDays(i.toLong())
                            this.end_date = this.start_date
                        })
                    }
                }else{
                   // A single-day or reversed range returns the original object itself, without a
                   // repeat id.
                   resultSet.add(event)
                }
            }
            else if(position==1) {

                // 2 Years of Weekly Occurrences
                val occurrences = 2*52

                event.repeat_event_id = repeatEventId

                // Offsets start at 0, so the first occurrence falls on the original start date,
                // and multi-day events collapse into single days.
                for (i in 0 until occurrences){
                    resultSet.add(event.copy().apply {
                        this.start_date = event.start_date?.plusWeeks(i.toLong())
                        this.end_date = this.start_date
                    })
                }

            }else if(position==2) {

                // 3 Years of Monthly Occurrences
                val occurrences = 3*12
                event.repeat_event_id = repeatEventId

                for (i in 0 until occurrences){
                    resultSet.add(event.copy().apply {
                        // plusMonths clamps to the last valid day, so a January 31 start gives
                        // February 28 or 29. Later copies still count from the original start, so
                        // they return to the 31st in months that have one.
                        this.start_date = event.start_date?.plusMonths(i.toLong())
                        this.end_date = this.start_date
                    })
                }
            }else if(position==3) {

                // 10 Years of Yearly Occurrences
                val occurrences = 10

                event.repeat_event_id = repeatEventId

               for (i in 0 until occurrences){
                   resultSet.add(event.copy().apply {
                       this.start_date = event.start_date?.plusYears(i.toLong())
                       this.end_date = this.start_date
                   })
               }
            }

            return resultSet
        }


        /*
            Example Formats:
             Date: 2021-06-21,
             Time: 08:00 AM, 9:00 AM, 11:03 PM
         */


        private fun parseTimeFromText(time: String): LocalTime? {
             // The formatters are tried in order. First comes a two-digit twelve-hour time such as
             // 08:00 AM, then a twenty-four-hour time such as 20:05, then a one-digit-hour
             // twelve-hour time such as 9:00 AM. Case-insensitive parsing lets lowercase am and pm
             // match.
             val formatter1 = DateTimeFormatterBuilder()
                     .parseCaseInsensitive()
                     .appendPattern("hh:mm a")
                     .toFormatter(Locale.US)

            val formatter2 =  DateTimeFormatterBuilder()
                    .parseCaseInsensitive()
                    .appendPattern("H:mm")
                    .toFormatter(Locale.US)

            val formatter3 =  DateTimeFormatterBuilder()
                    .parseCaseInsensitive()
                    .appendPattern("h:mm a")
                    .toFormatter(Locale.US)

            var result: LocalTime? = null
            try {
                // An empty string skips every attempt and yields null; a string that matches none
                // of the three formats is printed and also yields null.
                if (time != "") result = LocalTime.parse(time, formatter1)
            } catch (e1: DateTimeParseException) {
                try {
                    if (time != "") result = LocalTime.parse(time, formatter2)
                } catch (e2: DateTimeParseException) {
                    try {
                        if (time != "") result = LocalTime.parse(time, formatter3)
                    } catch (e3: DateTimeParseException) {
                        e3.printStackTrace()
                    }
                }
            }

            return result
        }

        private fun parseDateFromText(date: String): LocalDate? {

            // formatter1 is tried first; formatter2 and formatter3 are reached only when the
            // manual split below fails to produce a date.
            val formatter1 = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)
            val formatter2 = DateTimeFormatter.ofPattern("EEE MMM d hh:mm:ss zzz yyyy", Locale.US)
            val formatter3 = DateTimeFormatter.ofPattern("EEE MMM dd hh:mm:ss zzz yyyy", Locale.US)



            var result:LocalDate? = null
            try {
                if(date!="")
                result = LocalDate.parse(date, formatter1)
            } catch (e1: DateTimeParseException) {

                // e.g. Mon Jun 21 08:00:00 GMT 2021
                val split = date.trim().split(" ")
                // Tokens 1, 2 and 5 hold the month, day and year in the example shape, which gives
                // June 21 2021; the weekday, time and zone tokens are ignored. A string with fewer
                // than six space-separated tokens throws an index exception out of this method,
                // and from(Array) catches it.
                val month = getMonth(split[1].trim())
                val day: Int? = split[2].trim().toIntOrNull()
                val year: Int? = split[5].trim().toIntOrNull()

                 result = if (day != null && year != null && month != null) {
                      // LocalDate.of throws DateTimeException for an impossible date such as June
                      // 31. That is not a DateTimeParseException, so it passes out of this method
                      // uncaught.
                      LocalDate.of(year,month,day)
                 } else{
                      null
                 }

                 // Reached only when the month name is unknown or the day or year is not numeric.
                 // formatter2 accepts a day of one or two digits; formatter3 requires exactly two.
                 if(result==null){
                    try {
                        if (date != "") result = LocalDate.parse(date, formatter2)
                    } catch (e2: DateTimeParseException) {
                        try {
                            if (date != "") result = LocalDate.parse(date, formatter3)
                        } catch (e3: DateTimeParseException) {
                            e3.printStackTrace()
                        }
                    }

                }
            }
            return result
        }
    }

}
