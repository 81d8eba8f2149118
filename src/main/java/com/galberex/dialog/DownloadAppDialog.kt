/*
 * Dialog with a download button and a not-now button. Each button reports its click to the
 * listener and then dismisses the dialog. The listener is set by getInstance, or taken in onAttach
 * when the attached activity implements OnClickListener.
 */
package com.galberex.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.galberex.R

class DownloadAppDialog : BaseDialogFragment() {

    private var listener: OnClickListener? = null

    // a dialog the system re-creates gets its listener back from the activity
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? OnClickListener)?.let { listener = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the no-title style applies before the dialog is built.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_install_new_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnDownload = view.findViewById<Button>(R.id.btnDownload)
        val btnRemind = view.findViewById<Button>(R.id.btnNotNow)

        btnDownload.setOnClickListener {
            // listener stays null if neither getInstance nor onAttach supplied one, and the dialog
            // still closes.
            listener?.onDownloadClick()
            dismiss()
        }

        btnRemind.setOnClickListener {
            listener?.onRemindClick()
            dismiss()
        }

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
    }

    interface OnClickListener{
        fun onDownloadClick()
        fun onRemindClick()
    }

    companion object {
        fun getInstance(listener: OnClickListener): DownloadAppDialog {
            return DownloadAppDialog().apply {
                this.listener = listener
            }
        }
    }
}
