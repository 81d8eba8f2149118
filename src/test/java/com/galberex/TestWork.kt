package com.galberex

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import java.util.concurrent.Executor

// Runs WorkManager synchronously in tests, as work-testing's helper does (that artifact is not served for 2.7).
object TestWork {
    fun init(context: Context): WorkManagerImpl {
        // GreedyScheduler runs work only in the app's default process; Robolectric leaves the process name unset
        ShadowApplication.setProcessName(context.applicationInfo.processName)
        // Runs every task on the calling thread, so work starts in the same call that makes it
        // due.
        val executor = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build()
        // constraint trackers are process-wide: a fresh WorkManager gets fresh ones, bound to this test's network
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val workManager = WorkManagerImpl(context, config, WorkManagerTaskExecutor(executor), true)
        // Makes WorkManager.getInstance return this instance in place of any earlier one.
        WorkManagerImpl.setDelegate(workManager)
        return workManager
    }

    // workers are started through the main thread
    fun runPending() = shadowOf(Looper.getMainLooper()).idle()
}
