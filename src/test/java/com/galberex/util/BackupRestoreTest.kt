/*
 * Round-trips user events through BackupAsyncTask and RestoreAsyncTask via a CSV file in the app's
 * files directory, and checks that a file with another header is refused. backup() and restore()
 * block on the task with get(), then idle the main looper, where AsyncTask's onPostExecute runs.
 * That way the callback has set result before the assertions read it.
 */
package com.galberex.util

import android.net.Uri
import android.os.Looper
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = DBHelper.getInstance(context).DB
    private val file = File(context.filesDir, "backup.csv")
    /**
     * Starts as a non-null marker, so a null afterwards shows that the callback ran and reported
     * no error.
     */
    private var result: String? = "not finished"

    @Before
    fun clear() = db.clearAllTables()

    private fun backup() {
        BackupAsyncTask(Uri.fromFile(file), object : BackupAsyncTask.BackupCallback {
            override fun onBackupFinished(error: String?) { result = error }
        }, context).execute().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun restore() {
        RestoreAsyncTask(Uri.fromFile(file), object : RestoreAsyncTask.RestoreCallback {
            override fun onRestoreFinished(error: String?) { result = error }
        }, context).execute().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backupIsRestoredIntoAnEmptyDatabase() {
        // A comma, quotes and backslashes in the titles exercise the CSV escaping on the way out
        // and back in.
        val events = EventEntity.getRecurringEventsFrom(EventEntity.getUserManualEventFrom(
            "Yoga, \"hot\"", LocalDate.of(2026, 12, 1), null, LocalTime.of(18, 0), null, 3)) +
            EventEntity.getUserManualEventFrom("Dentist", LocalDate.of(2026, 12, 14), null, LocalTime.of(9, 30), LocalTime.of(9, 0), 0) +
            listOf("AC\\DC tribute", "Tidy C:\\Users\\").map { EventEntity.getUserManualEventFrom(it, LocalDate.of(2026, 12, 20), null, LocalTime.of(20, 0), null, 0) }
        db.eventDAO().insertAll(events)
        db.eventDAO().insert(EventEntity.getHolidayEventFrom(1000L, "Christmas", LocalDate.of(2026, 12, 25), LocalDate.of(2026, 12, 25)))
        val before = db.eventDAO().getAllUserEvents()
        backup()
        assertEquals(null, result)
        assertEquals(14, file.readLines().size)

        db.clearAllTables()
        // Resetting the marker makes the next null come from restore's own callback.
        result = "not finished"
        restore()
        assertEquals(null, result)
        assertEquals(before, db.eventDAO().getAllUserEvents())
    }

    @Test
    fun backupMadeInAnotherLanguageIsRestored() {
        val locale = Locale.getDefault()
        // Backup and restore both run under the Korean locale, and the previous default is put
        // back in finally.
        Locale.setDefault(Locale.KOREA)
        try {
            db.eventDAO().insert(EventEntity.getUserManualEventFrom("Dentist", LocalDate.of(2026, 12, 14), null, LocalTime.of(15, 30), LocalTime.of(15, 0), 0))
            val before = db.eventDAO().getAllUserEvents()
            backup()
            db.clearAllTables()
            restore()
            assertEquals(before, db.eventDAO().getAllUserEvents())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun fileWithAnotherHeaderIsRefused() {
        // A header other than the backup's own must give "Wrong format" and insert nothing.
        file.writeText("title,date\nDentist,2026-12-14\n")
        restore()
        assertEquals("Wrong format", result)
        assertEquals(0, db.eventDAO().getAllUserEvents().size)
    }
}
