package com.galberex.util

import android.content.Intent
import androidx.work.WorkInfo
import com.galberex.TestWork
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
        BootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        TestWork.runPending()
        val holidays = workManager.getWorkInfosByTag("periodic_holidays_update_nd2").get()
        println("holidays: $holidays")
        assertTrue(holidays.isNotEmpty())
    }
}
