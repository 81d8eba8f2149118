/*
 * Copies timed and all-day events from the device's calendar provider into the app's event store,
 * and removes them on request. The companion helpers send one of two actions to this
 * IntentService, whose onHandleIntent runs the matching method on its worker thread. Import first
 * gathers the ids of contacts and holiday calendars. It then queries expanded instances over a
 * three-year window and builds one calendar EventEntity per row, keeping the all-day and alarm
 * flags. The list is inserted in one call, and both import and clearing then start
 * AlarmSchedulerService.
 */
package com.galberex.sync

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.util.Log
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.util.Constants
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

class CalendarImportService : IntentService("CalendarImportService") {

    companion object {
        private const val ACTION_SYNC = "actionSync"
        private const val ACTION_UNSYNC = "actionUnsync"

        fun startSync(context: Context) {
            val intent = Intent(context, CalendarImportService::class.java)
            intent.action = ACTION_SYNC
            context.startService(intent)
        }

        fun startUnsync(context: Context) {
            val intent = Intent(context, CalendarImportService::class.java)
            intent.action = ACTION_UNSYNC
            context.startService(intent)
        }
    }

    /**
     * Intents that are null or carry an unknown action do nothing.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            when (it.action) {
                ACTION_SYNC -> {
                    importCalendarEvents()
                }
                ACTION_UNSYNC -> {
                    clearCalendarEvents()
                }
            }
        }
    }

    private fun importCalendarEvents() {
        //query for contacts and holiday calendars, which are excluded
        val blackListCalendarIds = mutableListOf<Long>()
        val uri = CalendarContract.Calendars.CONTENT_URI
        try {
            // Column 0 is taken as the calendar id and column 3 as the account name. Without
            // calendar permission the SecurityException is caught, nothing is excluded and the
            // import goes on.
            val cursor: Cursor? = contentResolver?.query(uri, Constants.CALENDAR_PROJECTION, null, null, null)
            while (cursor?.moveToNext() == true) {
                val id = if (cursor.isNull(0)) null else cursor.getLong(0)
                val accountName: String? = if (cursor.isNull(3)) null else cursor.getString(3)
                // Matching ignores case, so a name containing "Holiday" or "CONTACTS" is excluded.
                // A null name is never excluded.
                if (id != null && accountName != null && (
                        accountName.contains("contacts", ignoreCase = true) ||
                                accountName.contains("holiday", ignoreCase = true)
                        )
                ) {
                    blackListCalendarIds.add(id)
                }
            }
            cursor?.close()
        } catch (se: SecurityException) {
            se.printStackTrace()
        }

        val now = LocalDateTime.now()
        // With now in year Y, the window spans 1 January of Y-1 at 00:00:00 through 31 December of
        // Y+1 at 23:59:59, in the default zone.
        val beginDate = now.minusYears(1).withMonth(1).withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0)
        val endDate = now.plusYears(1).withMonth(12).withDayOfMonth(31).withHour(23).withMinute(59).withSecond(59)

        val beginTimeMillis = beginDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val endTimeMillis = endDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // instances, not events: a repeating event is one event that keeps its first date and has no end
        val cUri: Uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
            .appendPath("$beginTimeMillis").appendPath("$endTimeMillis").build()

        val selection: String
        val selectionArgs: Array<String>
        var input = "?"

        // input gets one "?" per excluded id, for example "?,?" for two. The BEGIN/END clause
        // keeps only instances lying wholly inside the window.
        selection = if (blackListCalendarIds.isNotEmpty()) {
            for (i in 1 until blackListCalendarIds.size) {
                input += ",?"
            }
            "(${CalendarContract.Instances.BEGIN} >= ?) AND (${CalendarContract.Instances.END} <= ?) AND ${CalendarContract.Events.CALENDAR_ID} NOT IN ($input)"
        } else {
            "(${CalendarContract.Instances.BEGIN} >= ?) AND (${CalendarContract.Instances.END} <= ?)"
        }

        // The argument order must match the placeholders: begin, end, then the ids, for example
        // begin, end, 4, 9.
        if (blackListCalendarIds.isEmpty()) {
            selectionArgs = arrayOf("$beginTimeMillis", "$endTimeMillis")
        } else {
            val mutableList = mutableListOf<String>()
            mutableList.add("$beginTimeMillis")
            mutableList.add("$endTimeMillis")
            for (id in blackListCalendarIds) {
                mutableList.add("$id")
            }
            selectionArgs = mutableList.toTypedArray()
        }

        val eventEntities = mutableListOf<EventEntity>()
        var cursor: Cursor? = null
        try {
            // All-day instances are kept at UTC midnight, so reading them in UTC gives their
            // calendar day. In a zone west of UTC, a local reading would land on the day before.
            val timeZoneUTC0 = TimeZone.getTimeZone("UTC+0")
            val timeZone = TimeZone.getDefault()
            cursor = contentResolver?.query(cUri, Constants.EVENT_PROJECTION, selection, selectionArgs, null)

            // Column 2 is the start in epoch milliseconds. Columns 4 and 5 are flags that count as
            // set only when equal to 1, and a null title becomes "".
            while (cursor?.moveToNext() == true) {
                val id = cursor.getLong(0)
                val title: String = cursor.getString(1) ?: ""
                val start = cursor.getLong(2)
                cursor.getLong(3)
                val allDay = cursor.getInt(4)
                val hasAlarm = cursor.getInt(5)

                Log.d("SettingsActivity", "$id: $title | ${Date(start)} | allDay = ${allDay == 1} | hasAlarm = ${hasAlarm == 1}")

                val cal: Calendar = if (allDay == 1) {
                    Calendar.getInstance(timeZoneUTC0, Locale.US)
                } else {
                    Calendar.getInstance(timeZone, Locale.US)
                }
                cal.timeInMillis = start


                // All-day events get midnight, while timed ones keep the local hour and minute
                // with seconds set to 0. Calendar.MONTH is 0-based, hence the + 1.
                val date: LocalDateTime = if (allDay == 1) {
                    LocalDateTime.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
                } else {
                    LocalDateTime.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0)
                }

                // The instance id is narrowed to Int, and 0 is stored as 99.
                var googleEventId = id.toInt()
                if (googleEventId == 0) googleEventId = 99
                eventEntities.add(EventEntity.getGoogleCalendarEventFrom(googleEventId, title, date, allDay == 1, hasAlarm == 1))
            }
        } catch (se: SecurityException) {
            // Rows built before the exception stay in the list and are still inserted, and finally
            // closes the cursor.
            se.printStackTrace()
        } finally {
            cursor?.close()
        }

        // A null helper, database or DAO skips the insert, but the scheduler is still started.
        DBHelper.getInstance(this)?.DB?.eventDAO()?.insertAll(eventEntities.toList())
        AlarmSchedulerService.startService(this)
    }

    private fun clearCalendarEvents() {
        // This uses the same null chain as the insert, and the scheduler restarts even if nothing
        // was deleted.
        DBHelper.getInstance(this)?.DB?.eventDAO()?.deleteAllGoogleCalendarEvents()
        AlarmSchedulerService.startService(this)
    }
}
