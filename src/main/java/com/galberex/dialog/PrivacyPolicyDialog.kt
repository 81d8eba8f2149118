/*
 * Shows a dialog titled by the string resource id given to getInstance, whose body is a WebView
 * filled with HTML text from resources. The title id is written to the saved-state bundle under
 * "title" and read back when the dialog is recreated. The built AlertDialog is kept in a field so
 * that onStart can find the WebView in its inflated layout.
 */
package com.galberex.dialog

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.galberex.R

class PrivacyPolicyDialog : BaseDialogFragment() {
    private var titleResId: Int? = null
    private var dialog: AlertDialog? = null

    companion object {
        const val TAG = "PrivacyPolicyDialog"
        fun getInstance(titleResId: Int): PrivacyPolicyDialog {
            val privacyPolicyDialog = PrivacyPolicyDialog()
            privacyPolicyDialog.titleResId = titleResId
            return privacyPolicyDialog
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("title", titleResId ?: 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached context, the base class's default dialog is returned instead.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        if (savedInstanceState != null) titleResId = savedInstanceState.getInt("title")
        if (titleResId == null) {
            dialog = null
        } else {
            dialog = AlertDialog.Builder(context)
                    .setTitle(titleResId!!)
                    .setView(R.layout.dialog_privace_police)
                    .setNegativeButton(R.string.ok) { dialog, which -> }
                    .create()
        }
        return dialog!!
    }

    override fun onStart() {
        super.onStart()
        // super.onStart() shows the dialog, which inflates the layout, so the WebView can only be
        // found after that call.
        val webView = dialog?.findViewById<WebView>(R.id.webview)
        if (webView == null)
            return
        webView.loadDataWithBaseURL(null, getString(R.string.privacy_policy_text), "text/html", "utf-8", null)
    }
}
