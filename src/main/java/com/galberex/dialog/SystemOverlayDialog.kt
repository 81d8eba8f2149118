/*
 * Asks the user, on Android M and later, to grant the permission to draw over other apps, which
 * alarms need in order to show. The positive button opens the overlay settings screen for the
 * package, or shows a toast asking the user to do it by hand if nothing can open that screen.
 * Below M, or without a context, the inherited default dialog is returned instead.
 */
package com.galberex.dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galberex.R

class SystemOverlayDialog: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return super.onCreateDialog(savedInstanceState)

        // The overlay-permission settings action exists only from API 23, so older versions skip
        // this dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AlertDialog.Builder(context, 0)
                .setTitle(R.string.app_name)
                .setMessage("App needs permission to display over other apps to be able to show alarms")
                .setPositiveButton("Open Settings") { _, _ ->
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:com.galberex")
                    )
                    // resolveActivity returns null when no activity handles the intent, and
                    // starting it anyway would throw ActivityNotFoundException.
                    if (intent.resolveActivity(context.packageManager) != null)
                        startActivity(intent)
                    else {
                        Toast.makeText(context, "Please allow this permission in Settings manually", Toast.LENGTH_LONG).show()
                    }
                }
                .setNegativeButton("Cancel") { _, _ -> }
                .create()
        }
        return super.onCreateDialog(savedInstanceState)
    }

}
