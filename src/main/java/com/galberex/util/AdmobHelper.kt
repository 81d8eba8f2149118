package com.galberex.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.galberex.LaunchActivity
import com.galberex.MainActivity
import com.galberex.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobHelper private constructor(mContext: Context) {

    companion object {
        private const val TAG = "AdmobHelper"
        private var mInstance: AdmobHelper? = null

        /**
         * Created lazily. The context from the first call is kept for the instance's lifetime, and
         * later contexts are ignored here.
         */
        fun getInstance(context: Context): AdmobHelper {
            if (mInstance == null)
                mInstance = AdmobHelper(context)
            return mInstance!!
        }

        /**
         * Codes not listed here map to an empty string.
         */
        fun getUserFriendlyErrorMsg(errorCode: Int): String {
            return when (errorCode) {
                AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Internal ad error"
                AdRequest.ERROR_CODE_INVALID_REQUEST -> "Invalid ad request"
                AdRequest.ERROR_CODE_NETWORK_ERROR -> "Check your internet connection"
                AdRequest.ERROR_CODE_NO_FILL -> "No ad was served"
                else -> ""
            }
        }
    }

    private var mBannerAd: AdView? = null
    private var mInterstitialAd: InterstitialAd? = null

    private var mIntAdWasRequested : Boolean = false
    fun wasInterstitialAdRequested() : Boolean {return mIntAdWasRequested}

    private var mRewardedAd: RewardedAd? = null
    private var mRewardedAdActivityRequester: Activity? = null
    private var mRewardedAdCallback: OnUserEarnedRewardListener? = null
    private var mRewardedAdWasRequested = false

    private var mNativeAdLoader: AdLoader? = null
    private var mRequiredNativeAdsCount: Int = 0

    private val mInterstitialCallbacks = ArrayList<InterstitialCallback>()
    private val mNativeAdsCallbacks = ArrayList<NativeAdsCallback>()
    private val mAdmobHelperCallbacks = ArrayList<AdmobHelperCallback>()



    private val mInterstitialAdLoadCallback: InterstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.e(TAG, "Interstitial ad failed to load: ${getUserFriendlyErrorMsg(loadAdError.code)}")
            for (callback in mInterstitialCallbacks)
                callback.onFailedCallback(getUserFriendlyErrorMsg(loadAdError.code))
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            Log.d(TAG, "InterstitialAd: onAdLoaded")
            mInterstitialAd = interstitialAd
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.")
                    // mContext here is the context the singleton was first created with. When the
                    // ad is dismissed on the launch screen, that screen closes and MainActivity
                    // opens.
                    if (mContext is LaunchActivity) {
                        mContext.finish()
                        mContext.startActivity(Intent(mContext, MainActivity::class.java))
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(TAG, "Ad failed to show.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                    // Cleared once shown, so the same ad object is never shown twice and the next
                    // setupAdmob starts a fresh load.
                    mInterstitialAd = null
                }
            }
            // The interstitial is shown on load only if a request is pending, at least one
            // callback is registered, and the context the singleton was built with is a
            // LaunchActivity. The flag is cleared either way, so a later load is not shown without
            // a new request.
            if (mIntAdWasRequested && mInterstitialCallbacks.size > 0 && mContext is LaunchActivity)
                mInterstitialAd?.show(mContext)
            mIntAdWasRequested = false
        }
    }

    private val mInnerRewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            Log.e(TAG, "Failed to load rewarded ad: ${getUserFriendlyErrorMsg(error.code)}")
            // A failed load drops the pending request and listener, so that caller never receives
            // a reward.
            mRewardedAd = null
            mRewardedAdActivityRequester = null
            mRewardedAdWasRequested = false
            mRewardedAdCallback = null
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            super.onAdLoaded(rewardedAd)
            mRewardedAd = rewardedAd
            Log.d(TAG, "onRewardedAdLoaded")
            // A load that arrives with a pending request, a reward listener and an activity is
            // shown at once and consumed. Otherwise the ad stays cached for the next
            // showRewardedAd. The pending requester and flag are cleared in both cases.
            if (mRewardedAdWasRequested && mRewardedAdCallback != null && mRewardedAdActivityRequester != null) {
                mRewardedAd?.show(mRewardedAdActivityRequester!!, mInnerRewardedAdCallback)
                mRewardedAd = null
            }
            mRewardedAdActivityRequester = null
            mRewardedAdWasRequested = false
        }
    }

    /**
     * This forwards to whatever listener is current when the reward is earned, so the most
     * recently passed one receives it.
     */
    private val mInnerRewardedAdCallback: OnUserEarnedRewardListener = object : OnUserEarnedRewardListener {
        override fun onUserEarnedReward(rewardItem: RewardItem) {
            mRewardedAdCallback?.onUserEarnedReward(rewardItem)
        }
    }

    private val mNativeAdsArray: ArrayList<NativeAd> = ArrayList()

    init {
        setupAdmob(mContext)
    }

    fun getBannerView(bannerWidth: Int, mContext: Context): AdView? {
        val isRewardActive = CustomizationHelper.isRewardActive(mContext)
        val bannerId = CustomizationHelper.getBannerId(mContext)
        val isBannerEnabled = CustomizationHelper.isBannerEnabled(mContext)
        val isSubscribed = CustomizationHelper.getSubStatus(mContext)
        // An active subscription or reward suppresses the banner.
        if (isSubscribed || isRewardActive) {
            mBannerAd = null
        } else if (bannerId != null && isBannerEnabled) {
            // An existing banner is reused unless its unit id differs. A load is issued on every
            // call, including for a reused view.
            if (mBannerAd == null || mBannerAd?.adUnitId != bannerId) {
                mBannerAd = AdView(mContext)
                mBannerAd!!.adUnitId = bannerId
                val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, bannerWidth)
                mBannerAd!!.setAdSize(adSize)
            }
        } else {
            mBannerAd = null
        }
        if (mBannerAd != null) {
            mBannerAd!!.loadAd(defaultAdRequest)
        }
        return mBannerAd
    }

    fun updateAdmobPrefs(mContext: Context) {
        setupAdmob(mContext)
    }

    // Only flags the request; the ad is shown once it has loaded
    fun showInterstitialAd(mContext: Context) {
        val subscribed = CustomizationHelper.getSubStatus(mContext)
        val isInterstitialEnabled = CustomizationHelper.isInterstitialEnabled(mContext)
        val isRewardActive = CustomizationHelper.isRewardActive(mContext)
        if (!subscribed && !isRewardActive && isInterstitialEnabled) {
            mIntAdWasRequested = true
            return
        }
        // When interstitials are off, every registered callback gets a failure at once and any
        // pending request is dropped.
        for (callback in mInterstitialCallbacks) callback.onFailedCallback("Fullscreen ad is disabled")
        mIntAdWasRequested = false
    }

    fun showRewardedAd(activity: Activity, callback: OnUserEarnedRewardListener) {
        mRewardedAdWasRequested = true
        if (!CustomizationHelper.getSubStatus(activity) && CustomizationHelper.isRewardActive(activity)) {
            return
        }
        mRewardedAdCallback = callback
        // A cached ad is shown immediately and consumed. Otherwise the activity is remembered and
        // the load callback shows the ad.
        if (mRewardedAd != null) {
            mRewardedAd?.show(activity, mInnerRewardedAdCallback)
            mRewardedAd = null
            mRewardedAdWasRequested = false
        } else {
            mRewardedAdActivityRequester = activity
            loadRewardedAd(activity)
        }
    }

    /**
     * Depends only on whether a reward is currently active.
     */
    fun isRewardedAdAvailable(mContext: Context): Boolean {
        return !CustomizationHelper.isRewardActive(mContext)
    }

    fun requestMoreNativeAds() {
        Log.d(TAG, "requestMoreNativeAds")
        // Raises the target by 5 and resumes loading. Example: 5 loaded becomes a target of 10,
        // with five more sequential loads. If no loader exists yet, only the target changes.
        mRequiredNativeAdsCount += 5
        mNativeAdLoader?.loadAd(defaultAdRequest)
    }

    fun addInterstitialCallback(callback: InterstitialCallback) {
        if (!mInterstitialCallbacks.contains(callback))
            mInterstitialCallbacks.add(callback)
    }

    fun removeInterstitialCallback(callback: InterstitialCallback) {
        if (mInterstitialCallbacks.contains(callback))
            mInterstitialCallbacks.remove(callback)
    }

    fun addNativeAdsObserver(callback: NativeAdsCallback) {
        if (!mNativeAdsCallbacks.contains(callback)) {
            mNativeAdsCallbacks.add(callback)
            // A new observer immediately receives the current list; repeated registrations are
            // ignored.
            callback.onNativeAdsChanged(mNativeAdsArray)
        }
    }

    fun removeNativeAdsObserver(callback: NativeAdsCallback) {
        if (mNativeAdsCallbacks.contains(callback))
            mNativeAdsCallbacks.remove(callback)
    }

    fun addAdmobHelperCallback(callback: AdmobHelperCallback) {
        if (!mAdmobHelperCallbacks.contains(callback))
            mAdmobHelperCallbacks.add(callback)
    }

    fun removeAdmobHelperCallback(callback: AdmobHelperCallback) {
        if (mAdmobHelperCallbacks.contains(callback))
            mAdmobHelperCallbacks.remove(callback)
    }

    private fun setupAdmob(mContext: Context) {
        val isRewardActive = CustomizationHelper.isRewardActive(mContext)
        val interstitialId = CustomizationHelper.getInterstitialId(mContext)
        val interstitialEnabled = CustomizationHelper.isInterstitialEnabled(mContext)
        val isSubscribed = CustomizationHelper.getSubStatus(mContext)
        // Observers are always told of teardown before and recreation after, even when nothing
        // changes.
        for (callback in mAdmobHelperCallbacks) callback.onDestroyAdmobInstance()
        if (isSubscribed || isRewardActive) {
            mBannerAd = null
            mInterstitialAd = null
            mRewardedAd = null
        } else {
            if (interstitialId != null && interstitialEnabled) {
                // Load only when nothing is cached or the unit id changed. Marking it requested
                // lets the load callback show it under the conditions it checks.
                if (mInterstitialAd == null || interstitialId != mInterstitialAd?.adUnitId) {
                    InterstitialAd.load(mContext, interstitialId, defaultAdRequest, mInterstitialAdLoadCallback)
                    mIntAdWasRequested = true
                }
            } else {
                mInterstitialAd = null
            }
            loadRewardedAd(mContext)
            // Prevents a second loader chain while one is still filling the list.
            val currentlyLoading = mNativeAdLoader?.isLoading() == true
            if (mNativeAdsArray.isEmpty() && !currentlyLoading) {
                loadNativeAds(mContext)
            }
        }
        for (callback in mAdmobHelperCallbacks) callback.onCreateAdmobInstance()
    }

    private fun loadRewardedAd(mContext: Context) {
        RewardedAd.load(
            mContext,
            mContext.getString(R.string.rewarded_ad_id),
            defaultAdRequest,
            mInnerRewardedAdLoadCallback
        )
    }

    private fun loadNativeAds(mContext: Context) {
        Log.d(TAG, "loadNativeAds")
        val adLoader: AdLoader = AdLoader.Builder(mContext, mContext.getString(R.string.native_ad_id))
            .forNativeAd { nativeAd: NativeAd? ->
                if (nativeAd != null) mNativeAdsArray.add(nativeAd)
                // Each native ad is loaded one at a time. Observers hear nothing until the list
                // size equals the target; otherwise the next ad is requested. With a target of 5,
                // that means five sequential loads and one notification at the fifth.
                if (mNativeAdsArray.size == mRequiredNativeAdsCount) {
                    Log.d(TAG, "Loaded all ads: " + mNativeAdsArray.size)
                    for (callback in mNativeAdsCallbacks) {
                        callback.onNativeAdsChanged(mNativeAdsArray)
                    }
                } else if (mNativeAdLoader != null) {
                    mNativeAdLoader!!.loadAd(defaultAdRequest)
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.e(TAG, "Failed loading native ads: " + getUserFriendlyErrorMsg(loadAdError.code))
                    // A failed load lowers the target by one, never below 0, so a slot that cannot
                    // be filled is not retried forever. Example: target 5 with 3 loaded. One
                    // failure gives 4, so loading continues. A second failure gives 3, and
                    // observers are notified.
                    mRequiredNativeAdsCount--
                    if (mRequiredNativeAdsCount < 0) mRequiredNativeAdsCount = 0
                    if (mNativeAdsArray.size >= mRequiredNativeAdsCount) {
                        for (callback in mNativeAdsCallbacks) {
                            callback.onNativeAdsChanged(mNativeAdsArray)
                        }
                    } else if (mNativeAdLoader != null) {
                        mNativeAdLoader!!.loadAd(defaultAdRequest)
                    }
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        mNativeAdLoader = adLoader
        // Each loader start raises the target by 5 and triggers the first load.
        mRequiredNativeAdsCount += 5
        mNativeAdLoader!!.loadAd(defaultAdRequest)
    }

    /**
     * A new request is built on every access.
     */
    private val defaultAdRequest: AdRequest
        get() = AdRequest.Builder().build()

    interface InterstitialCallback {
        fun onFailedCallback(error: String?)
        fun onCloseAdCallback()
    }

    interface NativeAdsCallback {
        fun onNativeAdsChanged(data: ArrayList<NativeAd>)
    }

    interface AdmobHelperCallback {
        fun onCreateAdmobInstance()
        fun onDestroyAdmobInstance()
    }
}
