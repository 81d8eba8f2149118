/*
 * Tests SettingsActivity's rows end to end. Each test starts from an empty database and empty
 * default preferences, synchronous WorkManager and AsyncTasks run on the calling thread, then
 * builds a fresh activity. The helpers work in order: openRow clicks a row and takes the newest
 * AlertDialog, pickItem selects a list entry in it, and click presses a button and drains the main
 * looper. The tests cover preference dialogs, colour pickers, the privacy policy surviving
 * recreation, the calendar permission flow, and restore and backup through CSV files returned as
 * activity results.
 */
package com.galberex.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.galberex.R
import com.galberex.TestWork
import com.galberex.csv.CSVWriter
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.dialog.PrivacyPolicyDialog
import com.galberex.sync.CalendarImportService
import com.galberex.util.CustomizationHelper
import com.skydoves.colorpickerview.ColorPickerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import java.io.File
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the DAO is looked up again from the DBHelper singleton on each use.
     */
    private val dao get() = DBHelper.getInstance(context).DB.eventDAO()
    private lateinit var activity: SettingsActivity

    @Before
    fun setUp() {
        // Both stores are emptied before the activity is built, so it reads a blank state;
        // commit() writes synchronously, so nothing pending is left when setup reads it.
        DBHelper.getInstance(context).DB.clearAllTables()
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        TestWork.init(context)
        // The background part of each AsyncTask runs inline, while its main-thread steps still
        // wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = ShadowPausedAsyncTask.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openRow(id: Int): AlertDialog {
        activity.findViewById<View>(id).performClick()
        idle()
        // The cast fails if the newest dialog is not an AlertDialog, for example when the row
        // opened nothing.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.pickItem(position: Int) {
        val list = findViewById<RecyclerView>(R.id.list)!!
        // RecyclerView binds holders only for laid-out positions; scrolling and then idling makes
        // findViewHolderForAdapterPosition return non-null for position 6 and the others.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        idle()
    }

    @Test
    fun rowsStoreTheirPreferencesThroughTheirDialogs() {
        openRow(R.id.tvTimeFormat).apply { findViewById<RadioGroup>(R.id.rg_time_format)!!.check(R.id.rb_ampm) }
            .click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("hh:mm a", CustomizationHelper.getTimeFormat(context))

        // Position 6 in the first-day list maps to SUNDAY.
        openRow(R.id.tvFirstDay).apply { pickItem(6) }.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(DayOfWeek.SUNDAY, CustomizationHelper.getFirstDayOfWeek(context))

        // This checkbox stores its preference on the click itself, with no dialog.
        activity.findViewById<View>(R.id.cbWeekNumbers).performClick()
        assertTrue(CustomizationHelper.getShowWeekNumber(context))

        // the font dialog reports on dismiss: a cancel (-1) keeps the font, OK stores the picked one
        openRow(R.id.tvFont).apply { pickItem(2) }.click(DialogInterface.BUTTON_NEGATIVE)
        // Preferences were cleared in setUp, so this value is what getFontPref returns when
        // nothing is stored.
        assertEquals("sans-serif-condensed-light", CustomizationHelper.getFontPref(context))
        openRow(R.id.tvFont).apply { pickItem(2) }.click(DialogInterface.BUTTON_POSITIVE)
        // OK stores the value string of item 2, the one behind R.string.carrois_value.
        assertEquals(activity.getString(R.string.carrois_value), CustomizationHelper.getFontPref(context))
    }

    @Test
    fun colourPickersStoreTheColourInTheirOwnPreference() {
        // Maps each row to the preference key its picker writes.
        val rows = mapOf(
            R.id.tvBackgroundColor to CustomizationHelper.PREF_COLOR_BG,
            R.id.tvTextColor to CustomizationHelper.PREF_COLOR_FONT,
            R.id.tvEventColor to CustomizationHelper.PREF_COLOR_EVENT
        )
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        for ((row, pref) in rows) {
            val dialog = openRow(row)
            val picker = dialog.findViewById<ColorPickerView>(com.skydoves.colorpickerview.R.id.colorPickerView)!!
            picker.pureColor = 0xFF0000FF.toInt() // the picker's sliders rebuild the chosen colour from it
            // fromUser = true makes the listener treat the colour as a user's pick.
            picker.fireColorListener(0xFF0000FF.toInt(), true)
            dialog.click(DialogInterface.BUTTON_POSITIVE)
            // The key is the failure message, so a mismatch names the row; the int 0xFF0000FF
            // comes back as the string "#FF0000FF".
            assertEquals(pref, "#FF0000FF", prefs.getString(pref, null))
        }
    }

    @Test
    fun privacyPolicyStaysOpenWhenTheScreenIsRecreated() {
        // Uses its own controller, because recreate() needs one and the shared field holds only
        // the activity.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        idle()
        // Recreation destroys and rebuilds the activity; the dialog must come back from the
        // fragment manager under its tag.
        controller.recreate()
        idle()
        val dialog = (controller.get().supportFragmentManager.findFragmentByTag(PrivacyPolicyDialog.TAG) as DialogFragment).dialog!!
        assertTrue(dialog.isShowing)
        assertEquals(context.getString(R.string.privacy_policy), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
    }

    @Test
    fun calendarSwitchAsksForThePermissionThenSyncsAndUnsyncs() {
        val box = activity.findViewById<CheckBox>(R.id.cbGoogleEvents)
        // Clicks the box and checks that READ_CALENDAR is the only permission asked for. It then
        // feeds the given result straight to onRequestPermissionsResult with the request's own
        // code.
        fun answer(result: Int) {
            box.performClick()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_CALENDAR), request.requestedPermissions.toList())
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
        answer(PackageManager.PERMISSION_DENIED)
        // A denial must leave both the box and the stored preference off, and start no service.
        assertFalse(box.isChecked || CustomizationHelper.getSyncGoogleEvents(context))
        assertNull(shadowOf(context).nextStartedService)

        answer(PackageManager.PERMISSION_GRANTED)
        assertTrue(box.isChecked && CustomizationHelper.getSyncGoogleEvents(context))
        val sync = shadowOf(context).nextStartedService
        // Compares class name and action as one pair, so a wrong service and a wrong action both
        // fail.
        assertEquals(CalendarImportService::class.java.name to "actionSync", sync.component!!.className to sync.action)

        // Unchecking asks for no permission; it clears the preference and starts the service with
        // "actionUnsync".
        box.performClick()
        assertFalse(CustomizationHelper.getSyncGoogleEvents(context))
        assertEquals("actionUnsync", shadowOf(context).nextStartedService.action)
    }

    /**
     * Clicks a backup or restore row and answers the activity it started for a result with
     * RESULT_OK and the file's Uri as data. It then idles so the handling's main-thread steps
     * finish before the toast and data checks.
     */
    private fun deliver(row: Int, file: File) {
        activity.findViewById<View>(row).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /**
     * A fixed single event with no end date and no alarm, and an explicit id so the rows written
     * and expected match field for field.
     */
    private fun event(id: Long, title: String) = EventEntity.getUserManualEventFrom(
        title, LocalDate.of(2024, 5, 1), null, LocalTime.of(9, 30), null, 0).apply { event_id = id }

    @Test
    fun restoreInsertsTheEventsOfABackupFile() {
        val file = File(context.cacheDir, "restore.csv")
        // A header row and then two events; close() flushes the writer before the file is handed
        // over.
        CSVWriter(file.writer()).apply {
            writeNext(EventEntity.getColumnNames())
            writeNext(event(7, "Dentist").getBackupArray())
            writeNext(event(8, "Concert").getBackupArray())
        }.close()
        deliver(R.id.tvRestore, file)
        assertEquals(activity.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast())
        // The events come back in the order they were written.
        assertEquals(listOf("Dentist", "Concert"), dao.getAllUserEvents().map { it.title })

        // A header that differs from the column names is rejected with "Wrong format".
        file.writeText("not,a,backup\n")
        deliver(R.id.tvRestore, file)
        assertEquals("Wrong format", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backupWritesTheUserEvents() {
        dao.insert(event(3, "Dentist"))
        val file = File(context.cacheDir, "backup.csv")
        deliver(R.id.tvBackup, file)
        assertEquals(activity.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast())
        val lines = file.readLines()
        // Every field is quoted and comma-joined, so each expected line is built the same way from
        // the same arrays.
        assertEquals(EventEntity.getColumnNames().joinToString(",") { "\"$it\"" }, lines[0])
        assertEquals(event(3, "Dentist").getBackupArray().joinToString(",") { "\"$it\"" }, lines[1])
    }
}
