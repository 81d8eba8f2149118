/*
 * Builds a prompt that sends the user to a power-management settings screen, shown until the user
 * accepts it once. getResolvablePowerManagerIntent picks the first intent in
 * Constants.POWERMANAGER_INTENTS that some activity on the device can handle. The dialog is built
 * only when such an intent exists and the stored "is_battery_optimized" flag is not true. Callers
 * get null when nothing should be shown, and must show the returned dialog themselves.
 */
package com.galberex.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import com.galberex.R

class BatteryOptimizationUtil {
    companion object {
        @SuppressLint("BatteryLife")
        fun getBatteryOptimizationDialog(context: Context): AlertDialog? {
            val powerManagerIntent = getResolvablePowerManagerIntent(context)
            if (powerManagerIntent != null) {
                val sharedPref: SharedPreferences =
                    context.getSharedPreferences(
                        "com.sms.sendsms.PREFERENCE_FILE_KEY",
                        Context.MODE_PRIVATE
                    )
                // A missing key reads as false, so the first call on a device with a matching
                // screen returns a dialog.
                val shouldShowDialog: Boolean = !sharedPref.getBoolean("is_battery_optimized", false)
                if (shouldShowDialog) {
                    return AlertDialog.Builder(context, R.style.MyCustomTheme)
                        .setTitle(context.getString(R.string.dialog_battery_title))
                        .setMessage(context.getString(R.string.dialog_battery_cancel))
                        .setPositiveButton(context.getString(R.string.dialog_battery_button_positive)) { _, _ ->
                            sharedPref.edit() {
                                // Stored before launching, so the prompt is not built again even
                                // if the settings screen fails to open.
                                putBoolean("is_battery_optimized", true)
                            }
                            context.startActivity(powerManagerIntent)
                        }
                        .setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                            sharedPref.edit() {
                                // Writing false leaves the dialog to be offered again on the next
                                // call.
                                putBoolean("is_battery_optimized", false)
                            }
                        }
                        .create()
                }
            }
            return null
        }

        private fun getResolvablePowerManagerIntent(context: Context): Intent? {
            // The list order sets the priority: the first intent that resolves wins.
            for (intent in Constants.POWERMANAGER_INTENTS) {
                if (context.packageManager
                        .resolveActivity(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        ) != null
                ) {
                    return intent
                }
            }
            // With no match the dialog method returns null, whatever the stored flag says.
            return null
        }
    }
}
