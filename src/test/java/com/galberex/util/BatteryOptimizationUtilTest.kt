/*
 * Checks that getBatteryOptimizationDialog gives null while no vendor power screen resolves, and
 * gives a dialog once the third entry of Constants.POWERMANAGER_INTENTS does. It also checks that
 * the dialog's positive button starts that screen, and that the method gives null again
 * afterwards.
 */
package com.galberex.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryOptimizationUtilTest {
    @Test
    fun dialogOpensTheVendorsPowerScreenOnceWhereThereIsOne() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        assertNull(BatteryOptimizationUtil.getBatteryOptimizationDialog(activity))

        val vendorScreen = Constants.POWERMANAGER_INTENTS[2]
        // A ResolveInfo naming the intent's own component makes the shadow package manager resolve
        // it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(vendorScreen, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = vendorScreen.component!!.packageName
                name = vendorScreen.component!!.className
                applicationInfo = ApplicationInfo().apply { packageName = vendorScreen.component!!.packageName }
            }
        })
        val dialog = BatteryOptimizationUtil.getBatteryOptimizationDialog(activity)!!
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets anything the click posted run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(vendorScreen.component, shadowOf(activity).nextStartedActivity.component)
        // The dialog is offered only once.
        assertNull(BatteryOptimizationUtil.getBatteryOptimizationDialog(activity))
    }
}
