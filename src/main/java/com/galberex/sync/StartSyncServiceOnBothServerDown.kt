/*
 * Triggers an immediate one-off refresh of holidays and ad preferences, either as an IntentService
 * or through the companion function. Both requests need a network connection. They are enqueued as
 * unique one-time work under names that differ from the periodic jobs, so they run alongside that
 * schedule without replacing it.
 */
package com.galberex.sync

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class StartSyncServiceOnBothServerDown : IntentService("StartSyncServiceOnBothServerDown") {

    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "onHandleIntent")
        enqueueUpdateWorkRequest(this)
    }

    companion object {

        const val TAG = "ServiceOnBothServerDown"
        private const val WORKER_HOLIDAYS_TAG = "periodic_holidays_update_on_both_server_down_nd2"
        private const val WORKER_AD_PREFS_TAG = "periodic_ad_update_on_both_server_down_nd2"

        /**
         * With KEEP, a call made while a request with the same name is still pending or running is
         * ignored; once that request has finished, a new call enqueues a fresh run.
         */
        fun enqueueUpdateWorkRequest(context: Context) {
            Log.d("BootReceiver", "enqueueUpdateWorkRequest")
            val workManager = WorkManager.getInstance(context)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val updateCalendarRequest = OneTimeWorkRequest.Builder(UpdateHolidaysWorker::class.java)
                .setConstraints(constraints)
                .addTag(WORKER_HOLIDAYS_TAG)
                .build()
            // The holidays and ad requests are independent: neither waits for the other, and
            // either may run first.
            workManager.enqueueUniqueWork(WORKER_HOLIDAYS_TAG, ExistingWorkPolicy.KEEP, updateCalendarRequest)
            val updateAdPrefsRequest = OneTimeWorkRequest.Builder(UpdateAdPrefsWorker::class.java)
                .setConstraints(constraints)
                .addTag(WORKER_AD_PREFS_TAG)
                .build()
            workManager.enqueueUniqueWork(WORKER_AD_PREFS_TAG,ExistingWorkPolicy.KEEP, updateAdPrefsRequest)
        }
    }
}
