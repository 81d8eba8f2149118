/*
 * Acts as the entry screen: it starts billing, sync, alarm and reward-status work, then either
 * shows an interstitial ad or goes straight to MainActivity. It listens both to AdmobHelper's
 * interstitial callbacks and to the AppOpenManager's app-open callbacks, and a close or failure
 * from either leads to openMain. Both listeners are added in onCreate and removed in onDestroy, so
 * the helpers let go of this activity once it finishes.
 */
package com.galberex

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galberex.sync.AlarmSchedulerService
import com.galberex.sync.StartSyncService
import com.galberex.sync.StartSyncServiceOnBothServerDown
import com.galberex.util.AdmobHelper
import com.galberex.util.AppOpenManager
import com.galberex.util.CustomizationHelper
import com.galberex.util.PlayBillingClient

class LaunchActivity : AppCompatActivity(), AdmobHelper.InterstitialCallback, AppOpenManager.OpenAppAdsCallback {

    /**
     * Keeps openMain to a single run, because more than one of the callbacks below can lead there
     * for the same launch.
     */
    private var mMainOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val admobHelper = AdmobHelper.getInstance(this)
        admobHelper.addInterstitialCallback(this)
        (application as App).appOpenManager.addListener(this)

        PlayBillingClient.getInstance(application).checkSubscriptionStatus()
        CustomizationHelper.updateRewardWatchedStatus(this)
        StartSyncService.enqueueUpdateWorkRequest(this)
        AlarmSchedulerService.startService(this)
        if (!CustomizationHelper.getFetchAdminEventsStatus(this)) {
            StartSyncServiceOnBothServerDown.enqueueUpdateWorkRequest(this)
        }
        if (CustomizationHelper.isFirstRun(this)) {
            CustomizationHelper.setFirstRun(this, false)
        }

        // When launcher ads are not allowed the activity moves on at once; otherwise it stays open
        // until an ad callback calls openMain.
        if (CustomizationHelper.allow2ShowLauncherAds(this)) {
            admobHelper.showInterstitialAd(this)
        } else {
            openMain()
        }
    }

    override fun onDestroy() {
        AdmobHelper.getInstance(this).removeInterstitialCallback(this)
        (application as App).appOpenManager.removeListener()
        super.onDestroy()
    }

    private fun openMain() {
        if (mMainOpened) return
        mMainOpened = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onFailedCallback(error: String?) = openMain()

    override fun onCloseAdCallback() = openMain()

    override fun onAdDismissedFullScreenContent() = openMain()

    override fun onAdFailedToLoad() = openMain()

    /**
     * Showing the ad does not leave the screen; the activity waits for the dismiss callback.
     */
    override fun onAdShowedFullScreenContent() {
    }
}
