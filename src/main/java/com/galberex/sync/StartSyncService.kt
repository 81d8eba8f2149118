/*
 * Starts the periodic background refreshes as an IntentService; callers can also use the companion
 * function directly. It registers two periodic jobs with WorkManager that run only with a network
 * connection: one refreshes holidays every 45 days and one refreshes ad preferences every 35 days.
 * Each job is unique by its name, so repeated calls keep a single schedule per job.
 */
package com.galberex.sync

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class StartSyncService : IntentService("StartSyncService") {

    /**
     * IntentService calls this on its background thread, once for each start intent.
     */
    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "onHandleIntent")
        enqueueUpdateWorkRequest(this)
    }

    companion object {

        const val TAG = "StartSyncService"
        private const val WORKER_HOLIDAYS_TAG = "periodic_holidays_update_nd2"
        private const val WORKER_AD_PREFS_TAG = "periodic_ad_update_nd2"

        fun enqueueUpdateWorkRequest(context: Context) {
            Log.d("BootReceiver", "enqueueUpdateWorkRequest")
            val workManager = WorkManager.getInstance(context)
            // Both jobs wait until a network connection is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val updateCalendarRequest = PeriodicWorkRequest.Builder(UpdateHolidaysWorker::class.java,  45, TimeUnit.DAYS)
                .setConstraints(constraints)
                .addTag(WORKER_HOLIDAYS_TAG)
                .build()
            // KEEP leaves an already enqueued job with this name untouched, so repeated starts,
            // such as one on each boot, do not reset its 45-day period.
            workManager.enqueueUniquePeriodicWork(WORKER_HOLIDAYS_TAG, ExistingPeriodicWorkPolicy.KEEP, updateCalendarRequest)
            val updateAdPrefsRequest = PeriodicWorkRequest.Builder(UpdateAdPrefsWorker::class.java, 35, TimeUnit.DAYS)
                .setConstraints(constraints)
                .addTag(WORKER_AD_PREFS_TAG)
                .build()
            workManager.enqueueUniquePeriodicWork(WORKER_AD_PREFS_TAG, ExistingPeriodicWorkPolicy.KEEP, updateAdPrefsRequest)
        }
    }
}
