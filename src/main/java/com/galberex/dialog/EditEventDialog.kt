/*
 * Edits one stored event in a dialog and hands the edited event back to a listener when OK is
 * pressed. Title, start and end dates, time, alarm flag and repeat period are shown in views. The
 * working values startDate, endDate and eventTime are kept apart from mEvent until formEvent
 * copies them in. onCreate may reload mEvent from the database by a saved id, and then
 * onCreateView fills the views from mEvent and lets saved-state values override them. In series
 * mode, a background thread reloads the series' date range and repeat period and then refreshes
 * the views on the UI thread.
 */
package com.galberex.dialog

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner

import com.galberex.R
import com.galberex.database.DBHelper
import com.galberex.database.EventEntity
import com.galberex.util.Constants
import com.galberex.util.CustomizationHelper
import com.galberex.util.FormatUtils

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * The event passed in is not edited directly; init works on the result of copy(). The listener can
 * be replaced in onAttach, so a host activity that implements OnClickListener receives the result
 * even when this constructor got null.
 */
class EditEventDialog(
        event: EventEntity,
        updateAll: Boolean,
        private var listener: OnClickListener?
) : BaseDialogFragment() {
    // the system re-creates the dialog through this one; onCreate reads the event back by its saved id
    constructor() : this(EventEntity(null, null, null, null, false, null, null, 0, null, null, null, null, false, null, true), false, null)

    /**
     * View references are bound in onCreateView and are all nullable, so every use goes through ?.
     * and a view missing from the layout only skips that step.
     */
    private var titleDialog: TextView? = null
    private var inputEventName: EditText? = null
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null
    private var cbHasEndDate: AppCompatCheckBox? = null
    private var tvTime: TextView? = null
    private var cbSetAlarm: AppCompatCheckBox? = null
    private var spAlarmPeriods: AppCompatSpinner? = null
    private var btnOK: AppCompatButton? = null
    private var btnCancel: AppCompatButton? = null

    /**
     * formEvent writes the edited fields into this object and returns it, so the listener receives
     * mEvent itself.
     */
    private var mEvent: EventEntity
    /**
     * When true, the edit is meant for the whole recurring series; the flag is passed unchanged to
     * onSubmit and can be restored from saved state.
     */
    private var mUpdateAll: Boolean
    /**
     * The pickers and saved state change these working values; mEvent only gets them in formEvent.
     */
    private var startDate: LocalDate?
    private var endDate: LocalDate?
    private var eventTime: LocalTime?

    init {
        // Later setters, here and in formEvent, act on this copy and not on the instance the
        // caller passed.
        mEvent = event.copy()
        mUpdateAll = updateAll
        startDate = mEvent.start_date
        endDate = mEvent.end_date
        eventTime = mEvent.event_time
    }

    /**
     * A host context that implements OnClickListener replaces any listener given to the
     * constructor.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? OnClickListener)?.let { listener = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on re-creation, because with no bundle the elvis returns early. If the
        // bundle has no "eventId" key, getLong yields 0 and the lookup runs with id 0.
        val eventId = savedInstanceState?.getLong("eventId") ?: return
        // The first matching row replaces mEvent. If no row is found, mEvent keeps whatever init
        // set, which is the empty placeholder when the no-arg constructor was used.
        DBHelper.getInstance(requireContext())?.db?.eventDAO()?.getEventById(eventId)?.firstOrNull()?.let { mEvent = it }
    }

    /**
     * Dates and time are stored as ISO strings and read back in onCreateView. Null values are not
     * written, so the containsKey checks there leave those fields as read from mEvent.
     */
    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        mEvent.event_id?.let { savedInstanceState.putLong("eventId", it) }
        if (startDate != null) {
            savedInstanceState.putString("startDate",
                startDate!!.format(DateTimeFormatter.ISO_LOCAL_DATE))
        }
        if (endDate != null) {
            savedInstanceState.putString("endDate",
                endDate!!.format(DateTimeFormatter.ISO_LOCAL_DATE))
        }
        savedInstanceState.putBoolean("updateAll", mUpdateAll)
        if (eventTime != null) {
            savedInstanceState.putString("eventTime",
                eventTime!!.format(DateTimeFormatter.ISO_LOCAL_TIME))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.dialog_create_event, container, false)
        titleDialog = v.findViewById(R.id.titleDialog)
        inputEventName = v.findViewById(R.id.etEventName)
        tvStartDate = v.findViewById(R.id.tvStartDate)
        tvEndDate = v.findViewById(R.id.tvEndDate)
        cbHasEndDate = v.findViewById(R.id.cbHasEndDate)
        tvTime = v.findViewById(R.id.tvTime)
        cbSetAlarm = v.findViewById(R.id.cbSetAlarm)
        spAlarmPeriods = v.findViewById(R.id.spAlarmPeriods)
        btnOK = v.findViewById(R.id.btnOK)
        btnCancel = v.findViewById(R.id.btnCancel)
        titleDialog?.setText(R.string.edit_event)
        // These are re-read here because onCreate may have replaced mEvent after init ran; values
        // from init could still belong to the placeholder event.
        startDate = mEvent.start_date
        endDate = mEvent.end_date
        eventTime = mEvent.event_time
        // The end-date box is checked only for a multi-day event that does not repeat. Start 3
        // Mar, end 5 Mar and repeat position 0 gives checked; equal dates or any repeat position
        // other than 0 gives unchecked.
        cbHasEndDate?.isChecked = startDate != endDate && mEvent.alarm_repeat_position == 0
        inputEventName?.setText(mEvent.title)
        // With this pattern a date is shown as, for example, 5-Mar-2024; the month text depends on
        // the locale.
        tvStartDate?.text = startDate?.format(
            DateTimeFormatter.ofPattern("d-MMM-yyy"))
        tvEndDate?.text = endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
        if (mEvent.isAlarmSet) {
            cbSetAlarm?.isChecked = true
        }
        // When both times are set and differ, alarm_time is shown instead of event_time. For
        // example, event 10:00 and alarm 09:30 shows 09:30, while the working eventTime stays
        // 10:00.
        var time: LocalTime? = eventTime
        if (eventTime != null && mEvent.alarm_time != null && eventTime != mEvent.alarm_time) {
            time = mEvent.alarm_time
        }
        tvTime?.text = FormatUtils.getFormattedTime(time, requireActivity())
        // A saved flag wins over the constructor value, which the no-arg constructor always sets
        // to false.
        if (savedInstanceState != null &&
            savedInstanceState.containsKey("updateAll")
        ) {
            mUpdateAll = savedInstanceState.getBoolean("updateAll")
        }
        // In series mode the date fields and the spinner stay disabled until the background load
        // below re-enables them. The load runs only while a context is attached.
        if (mUpdateAll) {
            val context = context
            if (context != null) {
                tvStartDate?.setEnabled(false)
                tvEndDate?.setEnabled(false)
                spAlarmPeriods?.setEnabled(false)
                // Loads the whole recurring series off the UI thread to show its real date range and repeat period
                Thread(Runnable {
                    val repeatEventId = mEvent.repeat_event_id
                    if (repeatEventId != null) {
                        val db = DBHelper
                                .getInstance(context)
                                ?.db
                        val eventDAO = db?.eventDAO()
                        val events = eventDAO?.getAllRecurringEventsBy(repeatEventId)
                        if (events != null && events.isNotEmpty()) {
                            // With two or more occurrences, the range runs from the first row's
                            // start to the last row's start, in the order the DAO returns them.
                            // The repeat period comes from the gap between the first two rows.
                            if (events.size > 1) {
                                val startEvent = events[0]
                                val endEvent = events[events.size - 1]
                                val regularEvent = events[1]
                                mEvent.start_date = startEvent.start_date
                                mEvent.end_date = endEvent.start_date
                                // Period.days is only the day component, not the total day count.
                                // 1 Jan to 8 Jan gives days 7, which maps to 1. 1 Jan to 1 Feb
                                // gives months 1 and days 0, which maps to 2. 1 Jan to 2 Feb gives
                                // days 1, which maps to 0. Any unmatched gap, or a null start date
                                // through the fallbacks, ends at 0.
                                var days = startEvent.start_date?.until(regularEvent.start_date)?.days
                                if (days==null) days =1
                                var months = startEvent.start_date?.until(regularEvent.start_date)?.months
                                if (months==null) months =0
                                var years = startEvent.start_date?.until(regularEvent.start_date)?.years
                                if (years==null) years =0
                                val repeat = when {
                                    days == 1 -> 0
                                    days == 7 -> 1
                                    months == 1 -> 2
                                    years == 1 -> 3
                                    else -> 0
                                }
                                mEvent.alarm_repeat_position = repeat
                            } else {
                                val event = events[0]
                                mEvent.start_date = event.start_date
                                mEvent.end_date = event.end_date
                                mEvent.alarm_repeat_position = event.alarm_repeat_position
                            }
                        }
                    }
                    // This normalisation runs even when there is no series id. A missing end
                    // becomes the start date. A repeating event's end collapses to its start, so a
                    // weekly series from 1 Jan to 29 Jan ends up showing 1 Jan for both dates.
                    startDate = mEvent.start_date
                    if (mEvent.end_date == null) {
                        mEvent.end_date = mEvent.start_date
                    }
                    if (mEvent.alarm_repeat_position != 0 &&
                        mEvent.end_date != null &&
                        mEvent.end_date?.isAfter(mEvent.start_date) == true
                    ) {
                        mEvent.end_date = mEvent.start_date
                    }
                    endDate = mEvent.end_date
                    // Views are refreshed only when the context is an Activity. Otherwise they
                    // keep their old text and the disabled state set above.
                    if (context is Activity) {
                        context.runOnUiThread(Runnable {
                            tvStartDate?.text = startDate?.format(DateTimeFormatter
                                    .ofPattern("d-MMM-yyy"))
                            tvEndDate?.text = endDate?.format(DateTimeFormatter
                                    .ofPattern("d-MMM-yyy"))
                            val hasEndDate = startDate != endDate && mEvent.alarm_repeat_position == 0
                            cbHasEndDate?.isChecked = hasEndDate
                            handleCbHasEndDateState(hasEndDate)
                            tvStartDate?.isEnabled = true
                            tvEndDate?.isEnabled = true
                            // An end after the start forces the repeat to position 0 and locks the
                            // spinner. The end-date picker, handleCbHasEndDateState and the
                            // restored-state block apply the same rule.
                            if (endDate != null && endDate?.isAfter(startDate)==true) {
                                spAlarmPeriods?.setSelection(0)
                                spAlarmPeriods?.setEnabled(false)
                            } else {
                                spAlarmPeriods?.setSelection(mEvent.alarm_repeat_position)
                                spAlarmPeriods?.setEnabled(true)
                            }
                        })
                    }
                }).start()
            }
        }
        // The date picker's month is 0-based, hence month + 1 and monthValue - 1. The end date
        // follows the new start when it would fall before it, or when it equaled the old start.
        // For example, start and end both 3 Mar, pick 7 Mar, and both become 7 Mar. Start 3 and
        // end 10, pick 5, and the end stays 10.
        tvStartDate?.setOnClickListener(View.OnClickListener {
            if (context != null) {
                val date = startDate ?: LocalDate.now()
                val datePickerDialog = DatePickerDialog(
                        context, { view, year, month, dayOfMonth ->
                    val pickedDate = LocalDate.of(year, month + 1, dayOfMonth)
                    // This must run before startDate is reassigned, because the equality test
                    // needs the old start.
                    if (endDate?.isBefore(pickedDate)==true ||
                            endDate == startDate
                    ) {
                        endDate = pickedDate
                        tvEndDate?.text = pickedDate
                                .format(DateTimeFormatter
                                        .ofPattern("d-MMM-yyy"))
                    }
                    startDate = pickedDate
                    tvStartDate?.text = pickedDate
                            .format(DateTimeFormatter
                                    .ofPattern("d-MMM-yyy"))
                }, date.year, date.monthValue - 1, date.dayOfMonth) // LocalDate month starts on 1 - jan
                datePickerDialog.show()
            }
        })
        // Picking an end after the start locks the spinner at position 0. Picking the same day
        // re-enables it but keeps its selection.
        tvEndDate?.setOnClickListener(View.OnClickListener {
            if (context != null) {
                val date = endDate ?: LocalDate.now()
                val datePickerDialog = DatePickerDialog(
                        context, { view, year, month, dayOfMonth ->
                    val pickedDate = LocalDate.of(year, month + 1, dayOfMonth)
                    endDate = pickedDate
                    tvEndDate?.text = pickedDate.format(DateTimeFormatter
                            .ofPattern("d-MMM-yyy"))
                    if (endDate != null && endDate?.isAfter(startDate) == true) {
                        spAlarmPeriods?.setSelection(0)
                        spAlarmPeriods?.setEnabled(false)
                    } else {
                        spAlarmPeriods?.setEnabled(true)
                    }
                }, date.year, date.monthValue - 1, date.dayOfMonth)
                // minDate takes epoch milliseconds. Local midnight of the start date, or of today
                // when there is no start, is converted from seconds, so earlier days cannot be
                // picked.
                if (startDate == null) {
                    datePickerDialog.datePicker.minDate = LocalDate.now()
                            .atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000
                } else {
                    datePickerDialog.datePicker.minDate = startDate?.atStartOfDay(ZoneId.systemDefault())
                        ?.toEpochSecond()!! * 1000
                }
                datePickerDialog.show()
            }
        })
        // This reacts to user clicks only. A programmatic isChecked change goes through
        // handleCbHasEndDateState explicitly instead.
        cbHasEndDate?.setOnClickListener(View.OnClickListener {
            handleCbHasEndDateState(cbHasEndDate?.isChecked ?: false)
        })
        tvTime?.setOnClickListener(View.OnClickListener {
            if (context != null) {
                // The picker uses a 24-hour clock only when the stored time format is exactly
                // "HH:mm".
                val is24Hour = CustomizationHelper.getTimeFormat(requireActivity()) == "HH:mm"
                // The picker opens on the same time shown in tvTime: the alarm time when it
                // differs, otherwise eventTime, or now when none is set.
                var time: LocalTime? = eventTime ?: LocalTime.now()
                if (eventTime != null && mEvent.alarm_time != null && eventTime != mEvent.alarm_time) {
                    time = mEvent.alarm_time
                }
                val timePickerDialog = TimePickerDialog(
                        context, { view, hourOfDay, minute ->
                    val pickedTime = LocalTime.of(hourOfDay, minute)
                    eventTime = pickedTime
                    tvTime?.text = FormatUtils.getFormattedTime(pickedTime, requireActivity())
                }, time!!.hour, time.minute, is24Hour)
                timePickerDialog.setTitle("")
                timePickerDialog.show()
            }
        })
        // The spinner index is the stored alarm_repeat_position, and formEvent reads
        // selectedItemPosition back. The order of alarm_repeat_arrays therefore defines the stored
        // numbers.
        if (context != null) {
            spAlarmPeriods?.setAdapter(
                    ArrayAdapter(
                            context as Context, R.layout.spinner_item, R.id.textView,
                         getResources().getStringArray(R.array.alarm_repeat_arrays)
                    )
            )
            spAlarmPeriods?.setSelection(mEvent.alarm_repeat_position)
        }
        // On valid input the dialog is dismissed before onSubmit is called. Any failing check
        // shows its own toast and keeps the dialog open.
        btnOK?.setOnClickListener(View.OnClickListener {
            if (fieldsValid()) {
                val event = formEvent()
                if (event == null) {
                    Toast.makeText(context, "Fill in all values", Toast.LENGTH_LONG).show()
                } else {
                    if (dialog != null) {
                        dialog?.dismiss()
                    }
                    listener?.onSubmit(event, mUpdateAll)
                }
            }
        })
        btnCancel?.setOnClickListener(View.OnClickListener {
            if (dialog != null) {
                dialog?.dismiss()
            }
        })
        // These steps remove the window title and set a transparent background drawable; both are
        // skipped while no dialog exists.
        setStyle(STYLE_NO_TITLE, 0)
        if (dialog != null) {
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        if (dialog != null && dialog?.getWindow() != null) {
            dialog?.getWindow()
                ?.setBackgroundDrawable(ColorDrawable(getResources().getColor(R.color.transparent))
                )
        }
        // Restored values are applied after the mEvent-based setup, so they win over the database
        // values. In series mode, the background thread started above can finish later and
        // overwrite startDate and endDate.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("startDate")) {
                // A value such as "2024-03-05" is parsed back into the working start date.
                startDate = LocalDate.parse(savedInstanceState.getString("startDate"),
                        DateTimeFormatter.ISO_LOCAL_DATE)
                tvStartDate?.text = startDate?.format(DateTimeFormatter
                        .ofPattern("d-MMM-yyy"))
                tvStartDate?.isEnabled = true
            }
            if (savedInstanceState.containsKey("endDate")) {
                endDate = LocalDate.parse(savedInstanceState.getString("endDate"),
                        DateTimeFormatter.ISO_LOCAL_DATE)
                tvEndDate?.text = endDate?.format(DateTimeFormatter
                        .ofPattern("d-MMM-yyy"))
                tvEndDate?.isEnabled = true
                if (endDate != null && endDate?.isAfter(startDate)==true) {
                    spAlarmPeriods?.setSelection(0)
                    spAlarmPeriods?.setEnabled(false)
                } else {
                    spAlarmPeriods?.setEnabled(true)
                }
            }
            if (savedInstanceState.containsKey("eventTime")) {
                eventTime = LocalTime.parse(savedInstanceState.getString("eventTime"),
                        DateTimeFormatter.ISO_LOCAL_TIME)
                tvTime?.text = FormatUtils.getFormattedTime(eventTime, requireActivity())
            }
        }

        // Initialize micImageView
        val micImageView = v.findViewById<ImageView>(R.id.micImageView)
        micImageView.visibility = View.VISIBLE
        micImageView.setOnClickListener {
            val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Constants.currentLocale.toLanguageTag())
            voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    "Speak now!")

            try {
                startActivityForResult(voiceIntent, 1034)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                Toast.makeText(requireContext(),
                        getString(R.string.device_not_support_stt),
                        Toast.LENGTH_LONG).show()
            }
        }
        return v
    }

    /**
     * INVISIBLE keeps the end-date field's layout space when the box is unchecked. This runs each
     * time the dialog resumes, after its views exist.
     */
    override fun onResume() {
        super.onResume()
        if (cbHasEndDate?.isChecked == true) {
            tvEndDate?.visibility = View.VISIBLE
        } else {
            tvEndDate?.visibility = View.INVISIBLE
        }
    }

    /**
     * Unchecking hides the field and unlocks the spinner but leaves endDate as is. formEvent then
     * uses startDate as the end instead.
     */
    private fun handleCbHasEndDateState(state: Boolean) {
        if (state) {
            tvEndDate?.visibility = View.VISIBLE
            tvEndDate?.text = endDate?.format(DateTimeFormatter
                    .ofPattern("d-MMM-yyy"))
            if (endDate != null && endDate?.isAfter(startDate)==true) {
                spAlarmPeriods?.setSelection(0)
                spAlarmPeriods?.setEnabled(false)
            } else {
                spAlarmPeriods?.setEnabled(true)
            }
        } else {
            tvEndDate?.visibility = View.INVISIBLE
            spAlarmPeriods?.setEnabled(true)
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. A name from a
     * missing view is null, so it passes the empty check. The alarm check comes before the plain
     * time check so an alarm without a time gets the specific message.
     */
    private fun fieldsValid(): Boolean {
        val name = inputEventName?.text?.toString()?.trim()
        if (name?.length == 0) {
            Toast.makeText(context, R.string.event_name_empty, Toast.LENGTH_LONG).show()
            return false
        }
        if (startDate == null) {
            Toast.makeText(context, "Start date is not set", Toast.LENGTH_LONG).show()
            return false
        }
        if (cbHasEndDate?.isChecked == true && endDate == null) {
            Toast.makeText(context, "End date is not set", Toast.LENGTH_LONG).show()
            return false
        }
        if (cbSetAlarm?.isChecked == true && eventTime == null) {
            Toast.makeText(context, "Alarm time is not set", Toast.LENGTH_LONG).show()
            return false
        }
        if (eventTime == null) {
            Toast.makeText(context, "Event time is not set", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * The end date is the picked end only while the box is checked, otherwise the start.
     * alarm_time equals eventTime when the alarm box is checked and null otherwise. The repeat
     * position falls back to 0 without a spinner.
     */
    private fun formEvent(): EventEntity? {
        mEvent.title = inputEventName?.text?.toString()?.trim()
        mEvent.start_date = startDate
        if (cbHasEndDate?.isChecked == true) {
            mEvent.end_date = endDate
        } else {
            mEvent.end_date = startDate
        }
        mEvent.event_time = eventTime
        if (cbSetAlarm?.isChecked == true) {
            mEvent.alarm_time = eventTime
        } else {
            mEvent.alarm_time = null
        }
        mEvent.alarm_repeat_position = spAlarmPeriods?.selectedItemPosition
            ?: 0
        return mEvent
    }

    /**
     * Only the first recognised phrase from a successful result with request code 1034 is used.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1034 && resultCode == Activity.RESULT_OK && data != null) {
            val result =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (result != null) {
                setEventTitleOverSpeech(result[0])
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Spoken text goes on a new line after any existing title. For example, "Lunch" plus the
     * spoken "with team" becomes "Lunch\nwith team".
     */
    private fun setEventTitleOverSpeech(spokenText: String) {
        val content = StringBuilder()
        if (inputEventName?.text.toString().length > 0) {
            content.append(inputEventName?.text.toString()).append("\n")
        }
        content.append(spokenText)
        inputEventName?.setText(content.toString())
    }

    /**
     * onSubmit is called from the OK button with mEvent and the current updateAll flag, after the
     * dialog is dismissed.
     */
    interface OnClickListener {
        fun onSubmit(event: EventEntity?, updateAll: Boolean)
    }
}
