/*
 * Acts on the boot-completed broadcast by enqueuing sync work and starting the alarm scheduler and
 * the widget update alarm; any other action is only logged.
 */
package com.galberex.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.galberex.sync.AlarmSchedulerService
import com.galberex.sync.StartSyncService

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        Log.d("BootReceiver", "onReceive: " + intent.action)
        // Intent actions other than boot completed match no branch and do nothing.
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                StartSyncService.enqueueUpdateWorkRequest(context)
                AlarmSchedulerService.startService(context)
                AlarmSchedulerService.startWidgetUpdateAlarm(context)
            }
        }
    }
}
