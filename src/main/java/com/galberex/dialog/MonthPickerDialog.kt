/*
 * Lets the user pick a month and a year with two number pickers inside an AlertDialog and passes
 * the choice to a listener on OK. The pickers exist only once the dialog has been shown, so
 * onStart looks them up, sets their ranges and selects either the restored values or the current
 * month and year. onSaveInstanceState writes the picker values, and onCreate reads them back into
 * selectedMonth and selectedYear for the next onStart.
 */
package com.galberex.dialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog

import com.galberex.R
import com.galberex.util.CustomizationHelper

import org.threeten.bp.LocalDate

class MonthPickerDialog : BaseDialogFragment() {

    private var mListener: OnClickListener? = null
    private lateinit var mDefaultTypeface: Typeface

    /**
     * Restored from saved state; null means onStart defaults to the current date.
     */
    private var selectedMonth: Int? = null
    private var selectedYear: Int? = null

    private var npMonth: NumberPicker? = null
    private var npYear: NumberPicker? = null

    fun setListener(listener: OnClickListener) {
        this.mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDefaultTypeface = Typeface.create(CustomizationHelper.getFontPref(context), Typeface.NORMAL)

        if (savedInstanceState == null) {
            return
        }
        // Both keys must be present; if only one is saved, both values stay null.
        if (savedInstanceState.containsKey("selectedMonth") && savedInstanceState.containsKey("selectedYear")) {
            selectedMonth = savedInstanceState.getInt("selectedMonth")
            selectedYear = savedInstanceState.getInt("selectedYear")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context
            ?: return super.onCreateDialog(savedInstanceState)
        val builder =
            AlertDialog.Builder(context)
                .setView(R.layout.dialog_month_picker)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val month = npMonth?.value
                    val year = npYear?.value
                    // OK reports a choice only when both pickers were found; Cancel just closes
                    // the dialog.
                    if (month != null && year != null) {
                        mListener?.onSubmit(month, year)
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
        setStyle(STYLE_NO_TITLE, 0)
        return builder.create()
    }


    override fun onStart() {
        super.onStart()
        val now = LocalDate.now()
        val dialog = dialog
        npMonth = dialog?.findViewById(R.id.npMonth)
        // The 1 to 12 range matches LocalDate.monthValue, so the current month can be selected
        // directly.
        npMonth?.minValue = 1
        npMonth?.maxValue = 12
        npMonth?.value = selectedMonth ?: (now.monthValue)

        npYear = dialog?.findViewById(R.id.npYear)
        // The lower year bound follows the current year, 99 years below it, while the upper bound
        // is fixed at 2099.
        npYear?.minValue = now.year - 99
        npYear?.maxValue = 2099
        npYear?.value = selectedYear ?: (now.year)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        npMonth?.let { outState.putInt("selectedMonth", it.value) }
        npYear?.let { outState.putInt("selectedYear", it.value) }
    }

    interface OnClickListener {
        fun onSubmit(month: Int, year: Int)
    }

    companion object {
        fun getInstance(listener: OnClickListener): MonthPickerDialog {
            val fragment = MonthPickerDialog()
            fragment.setListener(listener)
            return fragment
        }
    }
}
