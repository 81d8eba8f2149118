/*
 * A dialog fragment that collects an event's name, start date, optional end date, time, alarm flag
 * and alarm repeat choice, and hands a built EventEntity to a listener. getInstance seeds the
 * listener and start date. onCreateView inflates the layout, fills in defaults, wires the date and
 * time pickers, checkbox, spinner, buttons and voice input, then overlays any saved state. The
 * picker callbacks write to the shared fields startDate, endDate and eventTime, and
 * onSaveInstanceState persists those fields as ISO strings. OK runs fieldsValid and then
 * formEvent, and speech results come back through onActivityResult to extend the name field.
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
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import com.galberex.R
import com.galberex.database.EventEntity
import com.galberex.util.Constants
import com.galberex.util.CustomizationHelper
import com.galberex.util.FormatUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class CreateEventDialog : BaseDialogFragment() {
    private var inputEventName: EditText? = null
    private var titleDialog: TextView? = null
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null
    private var cbHasEndDate: AppCompatCheckBox? = null
    private var tvTime: TextView? = null
    private var cbSetAlarm: AppCompatCheckBox? = null
    private var spAlarmPeriods: AppCompatSpinner? = null
    private var btnOK: AppCompatButton? = null
    private var btnCancel: AppCompatButton? = null
    /**
     * startDate, endDate and eventTime are the dialog's working values; picker callbacks,
     * validation, formEvent and state saving all read them directly rather than parsing the
     * TextViews.
     */
    private var startDate: LocalDate? = null
    private var endDate: LocalDate? = null
    private var eventTime: LocalTime? = null
    private var listener: OnClickListener? = null

    /**
     * onSubmit receives the finished event only after the dialog has been dismissed.
     */
    interface OnClickListener {
        fun onSubmit(event: EventEntity)
    }

    // a dialog the system re-creates gets its listener back from the activity
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? OnClickListener)?.let { listener = it }
    }

    /**
     * Only non-null values are written, so the containsKey checks in onCreateView skip missing
     * ones; ISO formats are used so LocalDate.parse and LocalTime.parse can read them back
     * exactly.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (startDate != null) outState.putString(
            "startDate",
            startDate!!.format(DateTimeFormatter.ISO_LOCAL_DATE))
        if (endDate != null) outState.putString("endDate",
            endDate!!.format(DateTimeFormatter.ISO_LOCAL_DATE))
        if (eventTime != null) outState.putString("eventTime",
            eventTime!!.format(DateTimeFormatter.ISO_LOCAL_TIME))
    }

    /**
     * Defaults are set first and the saved-state block near the end overwrites them, so the
     * restore must stay after the default assignments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.dialog_create_event, container, false)
        titleDialog = rootView.findViewById(R.id.titleDialog)
        inputEventName = rootView.findViewById(R.id.etEventName)
        tvStartDate = rootView.findViewById(R.id.tvStartDate)
        tvEndDate = rootView.findViewById(R.id.tvEndDate)
        cbHasEndDate = rootView.findViewById(R.id.cbHasEndDate)
        tvTime = rootView.findViewById(R.id.tvTime)
        cbSetAlarm = rootView.findViewById(R.id.cbSetAlarm)
        spAlarmPeriods = rootView.findViewById(R.id.spAlarmPeriods)
        btnOK = rootView.findViewById(R.id.btnOK)
        btnCancel = rootView.findViewById(R.id.btnCancel)
        titleDialog?.setText(R.string.create_event)

        // event is created initially with today date
        if (startDate == null) startDate = LocalDate.now()
        // The end date is reset to the start date on every view creation; a different saved end
        // date only comes back through the bundle restore below.
        endDate = startDate

        // default time is the current time
        eventTime = LocalTime.now()
        // The display pattern gives the day without padding, a short month name and the year, e.g.
        // day 5 of the third month shows as "5-Mar-" followed by the year.
        tvStartDate?.text = startDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
        tvEndDate?.text = endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
        tvTime?.text = FormatUtils.getFormattedTime(eventTime, requireActivity())
        tvStartDate?.setOnClickListener {
            context?.run {
                // DatePickerDialog months are zero-based, hence monthValue - 1 here and
                // monthOfYear + 1 in the callback: the third month goes in as 2 and comes back as
                // 2, then becomes 3.
                val initialDate = startDate ?: LocalDate.now()
                val datePickerDialog = DatePickerDialog(
                    this, { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                        val date = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
                        // This compares against the old startDate, because startDate is only
                        // replaced below. With start and end both on day 10, picking day 12 moves
                        // the end to 12. With the end on day 20, picking 12 leaves the end at 20,
                        // and picking 25 pulls the end to 25.
                        if (endDate?.isBefore(date) == true || endDate == startDate) {
                            endDate = date
                            tvEndDate?.text = date.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                        }
                        startDate = date
                        tvStartDate?.text = date.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                    },
                    initialDate.year, initialDate.monthValue - 1, initialDate.dayOfMonth
                )
                datePickerDialog.show()
            }
        }
        tvEndDate?.setOnClickListener {
            context?.run {
                val initialDate = endDate ?: LocalDate.now()
                val datePickerDialog = DatePickerDialog(
                    this, { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                        endDate = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
                        tvEndDate?.text = endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                        // event is a period event, hence, alarm repeat option should be disable.
                        if (endDate?.isAfter(startDate) == true) {
                            spAlarmPeriods?.setSelection(0)
                            spAlarmPeriods?.isEnabled = false
                        } else
                            spAlarmPeriods?.isEnabled = true
                    }, initialDate.year, initialDate.monthValue - 1, initialDate.dayOfMonth
                )
                // The picker's minDate is in epoch milliseconds at the start of the day in the
                // device zone, so no end earlier than the start (or today, with no start) can be
                // picked.
                if (startDate == null) {
                    val today = LocalDate.now()
                    val minDate = today.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
                    datePickerDialog.datePicker.minDate = minDate * 1000
                } else {
                    if (startDate != null) {
                        val minDate = startDate!!.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
                        datePickerDialog.datePicker.minDate = minDate * 1000
                    }
                }
                datePickerDialog.show()
            }
        }
        // Unchecking only hides the end-date view and does not clear endDate; formEvent then uses
        // startDate as the end. INVISIBLE keeps the view's layout space.
        cbHasEndDate?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            // if end date is checked, make the end date view visible for user interaction.
            if (isChecked) {
                tvEndDate?.visibility = View.VISIBLE
                tvEndDate?.text = endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                /**
                 *  Event is set to End for more than one date, so set alarm repeat option
                 * disable and clear the selection made for repeat alarm.
                 */
                if (endDate?.isAfter(startDate) == true) {
                    spAlarmPeriods?.setSelection(0)
                    spAlarmPeriods?.isEnabled = false
                } else
                    spAlarmPeriods?.isEnabled = true
            } else {
                // Hide the end date view
                tvEndDate?.visibility = View.INVISIBLE
                // Enable alarm repeat spinner if it was disable before
                spAlarmPeriods?.isEnabled = true
            }
        }
        tvTime?.setOnClickListener {
            context?.run {
                val timePickerDialog: TimePickerDialog
                val initialTime = eventTime ?: LocalTime.now()
                val minute = initialTime.minute
                val hour = initialTime.hour
                // The picker uses 24-hour mode only when the app's time format string is exactly
                // "HH:mm".
                val is24Hour: Boolean = CustomizationHelper.getTimeFormat(requireActivity()) == "HH:mm"

                // show time picker in 24 hour format if the app's time format is set to 24 hour
                timePickerDialog = TimePickerDialog(
                    this, { _: TimePicker?, hourOfDay: Int, minuteOfHour: Int ->
                        eventTime = LocalTime.of(hourOfDay, minuteOfHour)
                        tvTime?.text = FormatUtils.getFormattedTime(
                            eventTime,
                            requireActivity()
                        )
                    }, hour, minute, is24Hour
                )
                // An empty title keeps the time picker dialog free of a heading.
                timePickerDialog.setTitle("")
                timePickerDialog.show()
            }
        }

        // preparing alarm periods spinner
        context?.run {
            // The positions of the alarm_repeat_arrays entries are what formEvent passes on as the
            // repeat type. Position 0 is the value forced whenever a multi-day range disables the
            // spinner.
            val adapter = ArrayAdapter(
                this,
                R.layout.spinner_item, R.id.textView,
                resources.getStringArray(R.array.alarm_repeat_arrays)
            )
            spAlarmPeriods?.adapter = adapter
        }
        // fieldsValid shows its own message on failure. A null result from formEvent shows the
        // generic toast instead. On success the dialog is dismissed before the listener is called.
        btnOK?.setOnClickListener {
            if (fieldsValid()) {
                val userManualEventEntity: EventEntity? = formEvent()
                userManualEventEntity?.let {
                    dialog?.dismiss()
                    listener?.onSubmit(it)
                } ?: Toast.makeText(context, "Fill in all values", Toast.LENGTH_LONG).show()
            }
        }
        btnCancel?.setOnClickListener { dialog?.dismiss() }
        // These calls remove the dialog title and make the window background transparent, so only
        // the layout's own drawing is visible.
        setStyle(STYLE_NO_TITLE, 0)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
        // Restored values replace the defaults set above. When the end date is restored, the
        // spinner lock is recomputed against the start date restored just before it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("startDate")) {
                startDate = LocalDate.parse(savedInstanceState.getString("startDate"),
                    DateTimeFormatter.ISO_LOCAL_DATE)
                tvStartDate?.text = startDate?.format(
                    DateTimeFormatter.ofPattern("d-MMM-yyy"))
                tvStartDate?.isEnabled = true
            }
            if (savedInstanceState.containsKey("endDate")) {
                endDate = LocalDate.parse(savedInstanceState.getString("endDate"),
                    DateTimeFormatter.ISO_LOCAL_DATE)
                tvEndDate?.text = endDate?.format(DateTimeFormatter.ofPattern("d-MMM-yyy"))
                tvEndDate?.isEnabled = true
                if (endDate?.isAfter(startDate) == true) {
                    spAlarmPeriods?.setSelection(0)
                    spAlarmPeriods?.isEnabled = false
                } else
                    spAlarmPeriods?.isEnabled = true
            }
            if (savedInstanceState.containsKey("eventTime")) {
                eventTime = LocalTime.parse(savedInstanceState.getString("eventTime"),
                    DateTimeFormatter.ISO_LOCAL_TIME)
                tvTime?.text = FormatUtils.getFormattedTime(eventTime, requireActivity())
            }
        }
        // The microphone launches the platform speech recognizer in free-form mode with the app's
        // current locale. If no activity handles the intent, a toast says the device lacks
        // speech-to-text.
        val imgVoiceInput = rootView.findViewById<ImageView>(R.id.micImageView)
        imgVoiceInput.visibility = View.VISIBLE
        imgVoiceInput.setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Constants.currentLocale.toLanguageTag())
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now!")
            try {
                startActivityForResult(intent, VOICE_INPUT_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                Toast.makeText(
                    requireContext(),
                    getString(R.string.device_not_support_stt),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        return rootView
    }

    /**
     * Visibility is reapplied from the checkbox on every resume, because the change listener only
     * runs when the checked state changes.
     */
    override fun onResume() {
        super.onResume()
        if (cbHasEndDate?.isChecked == true) tvEndDate?.visibility = View.VISIBLE else tvEndDate?.visibility =
            View.INVISIBLE
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false. A trimmed empty
     * name fails. A null name, when the field view is absent, passes this check and makes
     * formEvent return null instead.
     */
    private fun fieldsValid(): Boolean {

        // event name should not be empty
        val eventName = inputEventName?.text?.toString()?.trim()
        if (eventName?.length == 0) {
            Toast.makeText(context, R.string.event_name_empty, Toast.LENGTH_LONG).show()
            return false
        }

        // start date should not be empty
        if (startDate == null) {
            Toast.makeText(context, "Start date is not set", Toast.LENGTH_LONG).show()
            return false
        }

        // end date should not be empty
        if (cbHasEndDate?.isChecked == true && endDate == null) {
            Toast.makeText(context, "End date is not set", Toast.LENGTH_LONG).show()
            return false
        }

        // alarm time should not be empty if it is checked
        if (cbSetAlarm?.isChecked == true && eventTime == null) {
            Toast.makeText(context, "Alarm time is not set", Toast.LENGTH_LONG).show()
            return false
        }

        // event time should not be empty
        if (eventTime == null) {
            Toast.makeText(context, "Event time is not set", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * The local endDate and eventTime shadow the fields: the end date falls back to startDate when
     * the checkbox is off, and eventTime is copied so it can be smart-cast after the null check.
     * The alarm time is eventTime only when the alarm box is checked, and the repeat position
     * defaults to 0 without a spinner.
     */
    private fun formEvent(): EventEntity? {
        val eventName = inputEventName?.text?.toString()?.trim()
        val endDate = if (cbHasEndDate?.isChecked == true) this.endDate else startDate
        val alarmTime = if (cbSetAlarm?.isChecked == true) eventTime else null
        val alarmRepeatTypePos = spAlarmPeriods?.selectedItemPosition ?: 0
        val eventTime = this.eventTime
        return if (eventName != null && eventTime != null) EventEntity
            .getUserManualEventFrom(eventName, startDate, endDate, eventTime, alarmTime, alarmRepeatTypePos)
        else null
    }

    /**
     * Only results for this dialog's own request code with RESULT_OK are handled, and just the
     * first entry of the recognizer's result list is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == VOICE_INPUT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.run {
                val matches =
                    getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (matches != null)
                    setEventTitleOverSpeech(matches[0])
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Recognized text is appended on a new line after any existing name, e.g. "Lunch" plus "with
     * team" becomes "Lunch\nwith team"; with an empty field it becomes the whole name.
     */
    private fun setEventTitleOverSpeech(recognizedText: String) {
        val stringBuilder = StringBuilder()
        if (inputEventName?.text.toString().isNotEmpty()) {
            stringBuilder.append(inputEventName?.text.toString())
            stringBuilder.append("\n")
        }
        stringBuilder.append(recognizedText)
        inputEventName?.setText(stringBuilder.toString())
    }

    companion object {
        /**
         * The request code matches startActivityForResult to onActivityResult for speech input.
         */
        private const val VOICE_INPUT_REQUEST_CODE = 1034

        /**
         * The listener and start date are set directly on the instance, not in arguments. After
         * the system re-creates the dialog, the listener comes from onAttach and the start date
         * from saved state. A null selectedDate becomes today in onCreateView.
         */
        fun getInstance(selectedDate: LocalDate?, listener: OnClickListener): CreateEventDialog {
            val createEventDialog = CreateEventDialog()
            createEventDialog.listener = listener
            createEventDialog.startDate = selectedDate
            return createEventDialog
        }
    }
}
