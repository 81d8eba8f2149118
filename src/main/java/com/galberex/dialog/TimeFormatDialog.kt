/*
 * Lets the user choose a 12-hour or 24-hour clock and stores the choice as a time pattern through
 * CustomizationHelper. onStart runs after the dialog is shown, then finds the radio group and
 * checks the button matching the stored pattern. The OK handler reads the group's checked id to
 * pick the pattern to save, and Cancel saves nothing.
 */
package com.galberex.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.DialogFragment
import com.galberex.R
import com.galberex.util.CustomizationHelper

class TimeFormatDialog : DialogFragment() {
    private var mRadioGroup: RadioGroup? = null
    private var rbAmPm: AppCompatRadioButton? = null
    private var rb24h: AppCompatRadioButton? = null

    companion object {
        fun getInstance(): TimeFormatDialog {
            return TimeFormatDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context ?: return super.onCreateDialog(savedInstanceState)
        return AlertDialog.Builder(ctx)
                .setTitle(getString(R.string.time))
                .setView(R.layout.dialog_time_format)
                .setPositiveButton(R.string.ok) { _, _ ->
                    when (mRadioGroup?.checkedRadioButtonId) {
                        // If no button is checked or the group was not found, no branch matches
                        // and nothing is saved.
                        R.id.rb_ampm -> CustomizationHelper.setTimeFormat(context, "hh:mm a")
                        R.id.rb_24h -> CustomizationHelper.setTimeFormat(context, "HH:mm")
                    }
                }.setNegativeButton(R.string.cancel) { _, _ -> }.create()
    }

    override fun onStart() {
        super.onStart()
        mRadioGroup = dialog?.findViewById(R.id.rg_time_format)
        rbAmPm = dialog?.findViewById(R.id.rb_ampm)
        rb24h = dialog?.findViewById(R.id.rb_24h)

        // Only an exact "HH:mm" selects 24-hour; any other stored value, such as "hh:mm a",
        // selects AM/PM.
        when (CustomizationHelper.getTimeFormat(context)) {
            "HH:mm" -> mRadioGroup?.check(R.id.rb_24h)
            else -> mRadioGroup?.check(R.id.rb_ampm)
        }
    }

}
