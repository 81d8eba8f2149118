/*
 * Shows a confirmation dialog for deleting an event, built through getInstance with a recurring
 * flag and a listener. The flag decides whether the "recurring as well" checkbox is visible.
 * Pressing OK reports the checkbox state to the listener as deleteAll, and Cancel reports nothing.
 * The flag survives recreation through the saved-state bundle, but the listener is held only in a
 * field, so a recreated instance has none until setListener is called.
 */
package com.galberex.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galberex.R

class DeleteEventDialog : BaseDialogFragment() {
    private var pseudoTitle: TextView? = null
    private var cbRecurring: CheckBox? = null
    private var isRecurring = false
    private var mListener: OnClickListener? = null

    fun setListener(listener: OnClickListener) {
        mListener = listener
    }

    interface OnClickListener{
        fun onSubmit(deleteAll: Boolean)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isRecurring", isRecurring)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context?.let {context ->
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            // A recreated fragment starts with isRecurring false, so the saved value replaces it
            // before onStart sets the checkbox visibility.
            if (savedInstanceState != null && savedInstanceState.containsKey("isRecurring")) {
                isRecurring = savedInstanceState.getBoolean("isRecurring")
            }

            builder
                .setView(
                    R.layout.dialog_delete_event
                ).setPositiveButton(
                    R.string.ok
                ) { _, _ ->
                    mListener?.onSubmit(cbRecurring?.isChecked == true)
                }.setNegativeButton(
                    R.string.cancel
                ) { _, _ ->

                }

            setStyle(DialogFragment.STYLE_NO_TITLE, 0)

            return builder.create()
        } ?: return super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // Looked up here because super.onStart() shows the dialog, which inflates the layout set
        // in onCreateDialog.
        pseudoTitle= dialog?.findViewById<TextView>(R.id.pseudoTitle)
        cbRecurring= dialog?.findViewById<CheckBox>(R.id.cbRecurringAsWell)
        cbRecurring?.visibility = if (isRecurring) View.VISIBLE else View.GONE
    }

    companion object {
        fun getInstance(isRecurring: Boolean, listener: OnClickListener): DeleteEventDialog {
            return DeleteEventDialog().apply {
                this.isRecurring = isRecurring
                setListener(listener)
            }
        }
    }
}
