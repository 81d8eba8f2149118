/*
 * Shows an app-open ad when the app process comes to the foreground with a LaunchActivity current,
 * and reports the outcome to one optional OpenAppAdsCallback. The constructor registers for
 * activity callbacks, which track currentActivity, and for process lifecycle events, whose
 * ON_START runs onStart. After its skip checks, showAdIfAvailable and fetchAd call each other: a
 * missing or stale ad triggers a load, and a successful load shows it. A loaded ad stays usable
 * for four hours and is dropped once dismissed.
 */
package com.galberex.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.galberex.App
import com.galberex.LaunchActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenManager(private val application: App) :
    LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Every path that ends without showing an ad reports through onAdFailedToLoad, including
     * failures to show.
     */
    interface OpenAppAdsCallback {
        fun onAdDismissedFullScreenContent()
        fun onAdFailedToLoad()
        fun onAdShowedFullScreenContent()
    }

    private var mListener: OpenAppAdsCallback? = null
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null
    /**
     * Epoch milliseconds of the last successful load; the initial 0 is harmless because
     * isAdAvailable also requires appOpenAd to be non-null.
     */
    private var loadTime: Long = 0
    /**
     * Set and cleared only by the full-screen callbacks, not by show() itself.
     */
    private var isShowingAd: Boolean = false

    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the process as a whole comes to the foreground,
     * not per activity. Skip checks run in order: airplane mode, no activity or network, empty
     * unit id, reward or subscription, first run; each hit reports onAdFailedToLoad.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.d(LOG_TAG, "onStart")
        // The null test comes before the !! in this expression, so short-circuit evaluation keeps
        // the force unwrap from running on null.
        if (Settings.System.getInt(currentActivity?.contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0 ||
            currentActivity == null || !NetworkUtils.isNetworkConnected(currentActivity!!)
        ) {
            mListener?.onAdFailedToLoad()
            return
        }
        if (AD_UNIT_ID.isEmpty()) {
            mListener?.onAdFailedToLoad()
            return
        }
        val subStatus: Boolean = CustomizationHelper.getSubStatus(currentActivity)
        if (CustomizationHelper.isRewardActive(currentActivity) || subStatus) {
            mListener?.onAdFailedToLoad()
            return
        }
        if (currentActivity != null && CustomizationHelper.isFirstRun(currentActivity!!)) {
            mListener?.onAdFailedToLoad()
            return
        }
        // Any other activity returns here without calling the listener at all.
        if (currentActivity is LaunchActivity) {
            showAdIfAvailable()
        }

    }

    /**
     * A new load callback replaces any earlier one, and the load uses the application context with
     * portrait orientation.
     */
    private fun fetchAd() {
        if (isAdAvailable()) {
            showAdIfAvailable()
            return
        }
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)
                appOpenAd = ad
                loadTime = Date().time
                // The ad is shown in whichever activity is current when the load finishes, which
                // may differ from the one seen in onStart.
                showAdIfAvailable()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Log.e(LOG_TAG, loadAdError.toString())
                mListener?.onAdFailedToLoad()
            }
        }
        val request = getAdRequest()
        AppOpenAd.load(application, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)
    }

    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    private fun isAdAvailable(): Boolean {
        // Example: 4 hours is 4 × 3,600,000 = 14,400,000 ms; an ad loaded 14,000,000 ms ago is
        // usable, one loaded exactly 14,400,000 ms ago is not.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < (numMilliSecondsPerHour * numHours)
    }

    /**
     * When no ad is available, fetchAd loads one and calls back here on success; a failed load
     * ends in onAdFailedToLoad instead of retrying.
     */
    private fun showAdIfAvailable() {
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "Can not show ad.")
            fetchAd()
            return
        }
        if (isShowingAd) {
            Log.d(LOG_TAG, "showAdIfAvailable isShowingAd: $isShowingAd")
            return
        }

        Log.d(LOG_TAG, "Will show ad.")

        val fullScreenContentCallback: FullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    mListener?.onAdDismissedFullScreenContent()
                    // After dismissal the next foreground start must load a fresh ad; a failed
                    // show keeps appOpenAd, so the same ad is retried while within four hours.
                    appOpenAd = null
                    isShowingAd = false
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    isShowingAd = false
                    mListener?.onAdFailedToLoad()
                }

                override fun onAdShowedFullScreenContent() {
                    isShowingAd = true
                    mListener?.onAdShowedFullScreenContent()
                }
            }

        // The !! holds because isAdAvailable has just confirmed appOpenAd is non-null.
        appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
        appOpenAd!!.show(currentActivity)
    }
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity is cleared, so a late destroy of an older activity does not
        // wipe a newer one.
        if (currentActivity == activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Only one listener is held; a second call replaces the first, and after removeListener later
     * callbacks go nowhere.
     */
    fun addListener(listener: OpenAppAdsCallback) {
        mListener = listener
    }

    fun removeListener() {
        mListener = null
    }

    companion object {
        private const val LOG_TAG = "AppOpenManager"
        private const val AD_UNIT_ID = ""
    }
}
