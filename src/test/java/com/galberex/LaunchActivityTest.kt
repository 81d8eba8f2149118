/*
 * Robolectric tests that start LaunchActivity as the launcher would and check that it finishes
 * after opening MainActivity. The tests also check the entry counter kept in default shared
 * preferences. Each test begins with TestWork.init and no AdmobHelper singleton, as a new process
 * would.
 */
package com.galberex

import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.galberex.util.AdmobHelper
import com.galberex.util.CustomizationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun freshProcess() {
        TestWork.init(context)
        // a new process has no AdmobHelper yet: LaunchActivity makes the first one
        AdmobHelper::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * setup runs create, start and resume. Idling the main looper afterwards runs any work
     * LaunchActivity posted.
     */
    private fun launch(): LaunchActivity {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun assertOpenedMain(activity: LaunchActivity) {
        assertTrue(activity.isFinishing)
        // nextStartedActivity takes the oldest started intent off the queue. The null check on the
        // next line therefore proves that MainActivity was the only activity started.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun opensMainWhenLauncherAdsAreNotDue() {
        val activity = launch()
        assertOpenedMain(activity)
        assertTrue(!CustomizationHelper.isFirstRun(context))
        // With no ad prefs set, one launch leaves the entry counter at 2 and the first-run flag
        // cleared.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(CustomizationHelper.PREF_ENTER_TO_APP_COUNT, 0))
    }

    @Test
    fun opensMainAfterTheDueInterstitialFailsToLoad() {
        // The interstitial pref is set to 1 and the counter to 3 before launching. Afterwards the
        // counter reads 1.
        CustomizationHelper.setAdsPref("app", "banner", 1, "interstitial", 1, context)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(CustomizationHelper.PREF_ENTER_TO_APP_COUNT, 3).commit()
        val activity = launch()
        assertOpenedMain(activity)
        // the ad was asked for and its load failed (a disabled ad would have cleared the request)
        assertTrue(AdmobHelper.getInstance(context).wasInterstitialAdRequested())
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(CustomizationHelper.PREF_ENTER_TO_APP_COUNT, 0))
    }
}
