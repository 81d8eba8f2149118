/*
 * Builds the settings screen. Each row opens a dialog, a picker or a system document screen, and
 * the choice is written through CustomizationHelper. The four result launchers are registered as
 * properties so that they exist before the activity starts. Each launcher forwards a returned Uri
 * to the background image setting, a backup task or a restore task. Calendar and birthday sync
 * turn on only while READ_CALENDAR is held: the sync action waits in pendingSync during the
 * permission request, and afterwards both checkboxes are reset from the stored prefs.
 */
package com.galberex.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.galberex.R
import com.galberex.dialog.PickRingtoneDialog
import com.galberex.dialog.PickSettingsDialog
import com.galberex.dialog.PrivacyPolicyDialog
import com.galberex.dialog.TimeFormatDialog
import com.galberex.sync.AlarmSchedulerService
import com.galberex.sync.BirthdayImportService
import com.galberex.sync.CalendarImportService
import com.galberex.util.BackupAsyncTask
import com.galberex.util.CustomizationHelper
import com.galberex.util.RestoreAsyncTask
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle
import java.util.Locale

class SettingsActivity : AppCompatActivity(), BackupAsyncTask.BackupCallback, RestoreAsyncTask.RestoreCallback {

    private lateinit var cbGoogleEvents: CheckBox
    private lateinit var cbBirthdays: CheckBox
    /**
     * The sync action that is waiting on the permission result. Only the most recently requested
     * action is kept.
     */
    private var pendingSync: (() -> Unit)? = null

    /**
     * Runs the waiting action when permission is granted, then resets both boxes from the prefs.
     * On denial the pref was never set, so a box the user ticked is unticked again.
     */
    private val calendarPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingSync?.invoke()
        cbGoogleEvents.isChecked = CustomizationHelper.getSyncGoogleEvents(this)
        cbBirthdays.isChecked = CustomizationHelper.getSyncBDEvents(this)
    }

    /**
     * OpenDocument returns null when the picker is cancelled, and then nothing changes.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            // the image is read again at every start
            contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            CustomizationHelper.setBackgroundImage(this, it)
        }
    }

    /**
     * A cancelled document screen returns no data Uri, so no task starts. Otherwise the backup is
     * written to the file the user created.
     */
    private val createBackup = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.let { BackupAsyncTask(it, this, this).execute() }
    }

    private val openRestore = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.data?.let { RestoreAsyncTask(it, this, this).execute() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(CustomizationHelper.getCurrentThemeResId(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<View>(R.id.tvTimeFormat).setOnClickListener {
            TimeFormatDialog.getInstance().show(supportFragmentManager, "TimeFormatDialog")
        }

        val tvAlarmSound = findViewById<TextView>(R.id.tvAlarmSound)
        // The row shows the stored title. Picking a ringtone saves its Uri and title and updates
        // the row at once.
        tvAlarmSound.text = CustomizationHelper.getAlarmSoundTitle(this)
        findViewById<View>(R.id.alarmSoundRow).setOnClickListener {
            PickRingtoneDialog.getInstance(object : PickRingtoneDialog.OnClickListener {
                override fun onSubmit(uri: Uri, title: String) {
                    CustomizationHelper.setAlarmSound(uri, this@SettingsActivity)
                    CustomizationHelper.setAlarmSoundTitle(title, this@SettingsActivity)
                    tvAlarmSound.text = title
                }
            }).show(supportFragmentManager, "PickRingtoneDialog")
        }

        setupStyleSettings()

        findViewById<View>(R.id.tvFont).setOnClickListener {
            // These are the stored font values. The dialog shows this same list, and its position
            // indexes into it.
            val fonts = arrayListOf("sans-serif-condensed-light", getString(R.string.dancing_value), getString(R.string.carrois_value))
            PickSettingsDialog.getInstance(object : PickSettingsDialog.OnClickListener {
                override fun onSubmit(position: Int) {
                    // A position of -1 means nothing was chosen, and the pref is left unchanged.
                    if (position > -1) CustomizationHelper.setFontPref(fonts[position], this@SettingsActivity)
                }
            }, getString(R.string.font), fonts, true).apply {
                // indexOf gives -1 when the stored font is not in the list.
                setSelectedItem(fonts.indexOf(CustomizationHelper.getFontPref(this@SettingsActivity)))
            }.show(supportFragmentManager, "PickSettingsDialog")
        }

        findViewById<View>(R.id.tvFirstDay).setOnClickListener {
            // DayOfWeek.values() runs from Monday to Sunday. Position p maps to DayOfWeek.of(p +
            // 1) and back through value - 1, so Sunday (value 7) is position 6.
            val days = ArrayList(DayOfWeek.values().map { it.getDisplayName(TextStyle.FULL, Locale.getDefault()) })
            PickSettingsDialog.getInstance(object : PickSettingsDialog.OnClickListener {
                override fun onSubmit(position: Int) {
                    CustomizationHelper.setFirstDayOfWeek(DayOfWeek.of(position + 1), this@SettingsActivity)
                }
            }, getString(R.string.first_day_of_week), days, false).apply {
                setSelectedItem(CustomizationHelper.getFirstDayOfWeek(this@SettingsActivity).value - 1)
            }.show(supportFragmentManager, "PickSettingsDialog")
        }

        findViewById<CheckBox>(R.id.cbWeekNumbers).apply {
            isChecked = CustomizationHelper.getShowWeekNumber(this@SettingsActivity)
            setOnCheckedChangeListener { _, checked -> CustomizationHelper.setShowWeekNumber(checked, this@SettingsActivity) }
        }

        findViewById<View>(R.id.tvBackgroundImage).setOnClickListener { pickImage.launch(arrayOf("image/*")) }
        findViewById<View>(R.id.tvClearBackgroundImage).setOnClickListener { CustomizationHelper.setBackgroundImage(this, null) }

        cbGoogleEvents = findViewById(R.id.cbGoogleEvents)
        cbGoogleEvents.isChecked = CustomizationHelper.getSyncGoogleEvents(this)
        cbGoogleEvents.setOnClickListener {
            // The pref turns true only inside the permission block. A denied request therefore
            // leaves it false, and the permission callback unticks the box.
            if (cbGoogleEvents.isChecked) withCalendarPermission {
                CustomizationHelper.setSyncGoogleEvents(true, this)
                CalendarImportService.startSync(this)
            } else {
                // Unticking starts the unsync before the pref is cleared.
                CalendarImportService.startUnsync(this)
                CustomizationHelper.setSyncGoogleEvents(false, this)
            }
        }
        cbBirthdays = findViewById(R.id.cbBirthdays)
        cbBirthdays.isChecked = CustomizationHelper.getSyncBDEvents(this)
        cbBirthdays.setOnClickListener {
            if (cbBirthdays.isChecked) withCalendarPermission {
                CustomizationHelper.setSyncBDEvents(true, this)
                BirthdayImportService.startSync(this)
            } else {
                BirthdayImportService.startUnsync(this)
                CustomizationHelper.setSyncBDEvents(false, this)
            }
        }

        findViewById<View>(R.id.tvBackup).setOnClickListener {
            // The document screen proposes galberex.csv as a text/csv file, and its Uri comes back
            // to createBackup.
            createBackup.launch(Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("text/csv").putExtra(Intent.EXTRA_TITLE, "galberex.csv"))
        }
        findViewById<View>(R.id.tvRestore).setOnClickListener {
            // Any file type may be picked for a restore, and the chosen Uri goes to openRestore.
            openRestore.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
        }

        findViewById<View>(R.id.tvPrivacyPolicy).setOnClickListener {
            PrivacyPolicyDialog.getInstance(R.string.privacy_policy).show(supportFragmentManager, PrivacyPolicyDialog.TAG)
        }
    }

    private fun setupStyleSettings() {
        findViewById<View>(R.id.tvBackgroundColor).setOnClickListener {
            // All three colour rows use the same picker and differ only in their title and
            // listener.
            showColorPicker(R.string.background_color, BackgroundColorListener(this))
        }
        findViewById<View>(R.id.tvTextColor).setOnClickListener {
            showColorPicker(R.string.text_color, TextColorListener(this))
        }
        findViewById<View>(R.id.tvEventColor).setOnClickListener {
            showColorPicker(R.string.event_color, EventColorListener(this))
        }
    }

    private fun showColorPicker(titleResId: Int, listener: ColorEnvelopeListener) {
        ColorPickerDialog.Builder(this)
            .setTitle(titleResId)
            .setPositiveButton(getString(R.string.ok), listener)
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
    }

    private fun withCalendarPermission(sync: () -> Unit) {
        // The sync runs at once when READ_CALENDAR is held; otherwise it waits for the result of
        // the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            sync()
        } else {
            pendingSync = sync
            calendarPermission.launch(Manifest.permission.READ_CALENDAR)
        }
    }

    override fun onBackupFinished(error: String?) {
        // A null error means success and shows the done message; otherwise the error text is
        // shown.
        Toast.makeText(this, error ?: getString(R.string.backup_done), Toast.LENGTH_LONG).show()
    }

    override fun onRestoreFinished(error: String?) {
        Toast.makeText(this, error ?: getString(R.string.restore_done), Toast.LENGTH_LONG).show()
        // Alarms are rescheduled only after a restore that finished without error.
        if (error == null) AlarmSchedulerService.startService(this)
    }
}
