/*
 * Sends the boot-completed broadcast and runs the pending work with TestWork. It then checks that
 * WorkManager holds work tagged periodic_holidays_update_nd2 and work for each of the five
 * alarm-scheduling workers.
 */
package com.galberex.util

import android.content.Intent
import com.galberex.TestWork
import com.galberex.sync.Schedule2DaysRemindAlarmsWorker
import com.galberex.sync.Schedule7DaysRemindAlarmsWorker
import com.galberex.sync.ScheduleAlarmsWorker
import com.galberex.sync.ScheduleNoAlarmEventsWorker
import com.galberex.sync.ScheduleRemindAlarmsWorker
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    @Test
    fun bootEnqueuesSyncAndAlarmWork() {
        val context = RuntimeEnvironment.getApplication()
        val workManager = TestWork.init(context)
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        TestWork.runPending()
        assertTrue(workManager.getWorkInfosByTag("periodic_holidays_update_nd2").get().isNotEmpty())
        listOf(ScheduleAlarmsWorker::class.java, ScheduleRemindAlarmsWorker::class.java, ScheduleNoAlarmEventsWorker::class.java,
            Schedule2DaysRemindAlarmsWorker::class.java, Schedule7DaysRemindAlarmsWorker::class.java).forEach {
            // WorkManager tags each request with its worker's class name, so this finds the work
            // however it was enqueued; the simple name labels a failure.
            assertTrue(it.simpleName, workManager.getWorkInfosByTag(it.name).get().isNotEmpty())
        }
    }
}
