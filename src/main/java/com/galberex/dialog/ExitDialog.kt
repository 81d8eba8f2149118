/*
 * Shows a fixed-size exit confirmation dialog that also loads and displays a native ad.
 * onCreateView inflates the layout, wires the Yes and No buttons, and registers the ad's asset
 * views on the NativeAdView while keeping that view hidden. Each onStart sizes the window and
 * starts an ad request. The loader's callback stores the returned ad and bind fills and reveals
 * the ad view, while the listener hides the progress layout whether the load succeeds or fails.
 * The ad still held is destroyed in onDestroy.
 */
package com.galberex.dialog

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.galberex.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import kotlin.math.min

class ExitDialog : BaseDialogFragment() {

    private var mBannerView: FrameLayout? = null
    private var adView: NativeAdView? = null
    /**
     * Most recent ad delivered to the loader, kept so it can be destroyed when a newer one
     * replaces it or when the fragment is destroyed.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Assigned in onCreateView, so showProgress and hideProgress can only run once the view
     * exists.
     */
    private lateinit var mProgressLayout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_exit, container, false)
        val btnYes = rootView.findViewById<AppCompatButton>(R.id.btnYes)
        val btnNo = rootView.findViewById<AppCompatButton>(R.id.btnNo)

        btnYes?.setOnClickListener(
            View.OnClickListener {
                // On API 17 to 20 this finishes every activity with the same affinity. On API 21
                // and up it also removes the task from recents. Below API 17 the button only
                // dismisses the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    activity?.finishAffinity()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity?.finishAndRemoveTask()
                }
                dialog?.dismiss()
            },
        )

        btnNo?.setOnClickListener(
            View.OnClickListener {
                dialog?.dismiss()
            },
        )

        mBannerView = rootView.findViewById(R.id.adBannerContainer)
        mProgressLayout = rootView.findViewById(R.id.progressLayout)

        setStyle(STYLE_NO_TITLE, 0)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Asset views are registered up front so bind can reach them by role through the
        // NativeAdView properties; the ad view stays GONE until an ad is bound.
        adView = rootView.findViewById(R.id.ad_view) as NativeAdView
        adView?.let { view ->
            view.mediaView = view.findViewById<MediaView>(R.id.ad_media)
            view.headlineView = view.findViewById<View>(R.id.ad_headline)
            view.bodyView = view.findViewById<View>(R.id.ad_body)
            view.callToActionView = view.findViewById<View>(R.id.ad_call_to_action)
            view.iconView = view.findViewById<View>(R.id.ad_icon)
            view.priceView = view.findViewById<View>(R.id.ad_price)
            view.starRatingView = view.findViewById<View>(R.id.ad_stars)
            view.storeView = view.findViewById<View>(R.id.ad_store)
            view.advertiserView = view.findViewById<View>(R.id.ad_advertiser)

            view.visibility = View.GONE
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            val width = getDialogWidth()
            val height = getDialogHeight()
            setLayout(width, height)
        }

        // Runs on every start, so coming back to the dialog issues a fresh request; the earlier ad
        // is destroyed when the new one arrives.
        showNativeAd()
    }

    private fun showNativeAd() {
        showProgress()
        activity?.let { activity ->
            val adLoader = AdLoader.Builder(activity, activity.getString(R.string.native_ad_id))
                .forNativeAd { ad: NativeAd ->
                    nativeAd?.destroy()
                    // The previous ad is destroyed just above before the reference is replaced, so
                    // only the newest ad is held.
                    nativeAd = ad
                    bind(ad)
                }
                .withAdListener(object : AdListener() {
                    // Hides the progress layout on failure as well, so it is cleared whichever way
                    // the request ends.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        super.onAdFailedToLoad(error)
                        Log.e("ExitDialog", "Native ad failed to load: ${error.message}")
                        hideProgress()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        hideProgress()
                    }
                })
                .build()

            val adRequest = AdRequest.Builder()
                .build()

            adLoader.loadAd(adRequest)
        }
    }

    override fun onDestroy() {
        nativeAd?.destroy()
        super.onDestroy()
    }

    private fun showProgress() {
        mProgressLayout.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        mProgressLayout.visibility = View.GONE
    }

    /** Returns the width of the dialog */
    private fun getDialogWidth(): Int {
        val display = dialog?.window?.windowManager?.defaultDisplay

        var outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density: Float = outMetrics.density

        // 360 dp converted to pixels, e.g. density 3.0 gives 1080 px, and on a display 1000 px
        // wide the min below yields 1000.
        var dialogWidth = (360 * density).toInt()
        val rect = Rect()
        display?.getRectSize(rect)

        // Adjust the width to not be larger than the screen width.
        dialogWidth = min(dialogWidth, rect.width())

        return dialogWidth
    }


    private fun getDialogHeight(): Int {
        val display = dialog?.window?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density

        // 480 dp in pixels, e.g. 960 px at density 2.0, before the cap by display height below.
        var dialogHeight = (480 * density).toInt()

        val rect = Rect()
        display?.getRectSize(rect)

        // Adjust the height to not be larger than the screen height.
        dialogHeight = min(dialogHeight, rect.height())

        return dialogHeight
    }

    /** Returns the width of the banner ad */
    @Suppress("unused")
    private fun getBannerWidth(): Int {
        val display = dialog?.window?.windowManager?.defaultDisplay
        var outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density: Float = outMetrics.density
        // Measured pixel width of the banner container; it is null when the container is missing
        // and 0 before layout.
        var adWidthPixels: Float? = mBannerView?.width?.toFloat()

        if (adWidthPixels == null || adWidthPixels == 0f) {
            // Fallback is the dialog width less 16 dp of padding on each side, e.g. a 720 px
            // dialog at density 2.0 gives 720 − 64 = 656 px.
            adWidthPixels = getDialogWidth() - (2 * 16 * density) // 2 * padding * density
        }

        // Converts pixels back to dp, so 656 px at density 2.0 returns 328.
        return (adWidthPixels / density).toInt()
    }

    private fun bind(nativeAd: NativeAd?) {
        if (nativeAd != null) {
            adView?.visibility = View.VISIBLE

            (adView?.headlineView as TextView).text = nativeAd.headline
            (adView?.bodyView as TextView).text = nativeAd.body
            (adView?.callToActionView as Button).text = nativeAd.callToAction

            val icon = nativeAd.icon
            var iconLoaded = false
            if (icon != null) {
                adView?.iconView?.visibility = View.VISIBLE
                val iconView = adView?.iconView as ImageView?
                iconView?.setImageDrawable(icon.drawable)
                iconLoaded = iconView != null
            }
            // iconLoaded stays false when the ad has no icon or the layout has no ImageView for
            // it, and in either case the icon slot is made INVISIBLE.
            if (!iconLoaded) {
                adView?.iconView?.visibility = View.INVISIBLE
            }

            // Each optional asset follows one pattern: it is shown and filled when present,
            // otherwise made INVISIBLE so its space in the layout is kept.
            val price = nativeAd.price
            if (price != null) {
                adView?.priceView?.visibility = View.VISIBLE
                (adView?.priceView as TextView?)?.text = price
            } else {
                adView?.priceView?.visibility = View.INVISIBLE
            }

            val store = nativeAd.store
            if (store != null) {
                adView?.storeView?.visibility = View.VISIBLE
                (adView?.storeView as TextView?)?.text = store
            } else {
                adView?.storeView?.visibility = View.INVISIBLE
            }

            val starRating = nativeAd.starRating
            if (starRating != null) {
                adView?.starRatingView?.visibility = View.VISIBLE
                (adView?.starRatingView as RatingBar?)?.rating = starRating.toFloat()
            } else {
                adView?.starRatingView?.visibility = View.INVISIBLE
            }

            val advertiser = nativeAd.advertiser
            if (advertiser != null) {
                adView?.advertiserView?.visibility = View.VISIBLE
                (adView?.advertiserView as TextView?)?.text = advertiser
            } else {
                adView?.advertiserView?.visibility = View.INVISIBLE
            }

            // Called after every asset view is filled, tying the populated view to this ad.
            adView?.setNativeAd(nativeAd)
        } else {
            // A null ad hides the whole ad view with GONE, which releases its space.
            adView?.visibility = View.GONE
        }
    }

    companion object {
        fun getInstance(): ExitDialog {
            return ExitDialog()
        }
    }
}
