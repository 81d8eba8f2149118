package com.galberex.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galberex.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    private var progressBar: ProgressBar? = itemView.findViewById(R.id.progressBarAd)
    private var adView: NativeAdView? = itemView.findViewById<View>(R.id.ad_view) as NativeAdView

    init {
        // Associate mediaView with its NativeAdView id. This allows the SDK to populate the ad's
        // mediaContent.
        adView?.mediaView = adView?.findViewById<MediaView>(R.id.ad_media)

        // Associate the ad view with its corresponding NativeAdView view ids. This allows the SDK
        // to populate the ad's assets.
        adView?.headlineView = adView?.findViewById(R.id.ad_headline)
        adView?.bodyView = adView?.findViewById(R.id.ad_body)
        adView?.callToActionView = adView?.findViewById(R.id.ad_call_to_action)
        adView?.iconView = adView?.findViewById(R.id.ad_icon)
        adView?.priceView = adView?.findViewById(R.id.ad_price)
        adView?.starRatingView = adView?.findViewById(R.id.ad_stars)
        adView?.storeView = adView?.findViewById(R.id.ad_store)
        adView?.advertiserView = adView?.findViewById(R.id.ad_advertiser)

    }

    fun bind(nativeAd: NativeAd?) {
        if(nativeAd != null) {
            adView?.visibility = View.VISIBLE
            // Some assets are guaranteed to be in every NativeAd.
            (adView?.headlineView as TextView).text = nativeAd.headline
            (adView?.bodyView as TextView).text = nativeAd.body
            (adView?.callToActionView as Button).text = nativeAd.callToAction

            // These assets aren't guaranteed to be in every NativeAd, so it's important to
            // check before trying to display them.
            val icon = nativeAd.icon
            val iconView = adView?.iconView


            if (icon == null || iconView == null) {
                iconView?.visibility = View.INVISIBLE
            } else {
                iconView.visibility = View.VISIBLE
                (iconView as ImageView).setImageDrawable(icon.drawable)
            }
            if (nativeAd.price == null) {
                adView?.priceView?.visibility = View.INVISIBLE
            } else {
                adView?.priceView?.visibility = View.VISIBLE
                (adView?.priceView as TextView?)?.text = nativeAd.price
            }
            if (nativeAd.store == null) {
                adView?.storeView?.visibility = View.INVISIBLE
            } else {
                adView?.storeView?.visibility = View.VISIBLE
                (adView?.storeView as TextView?)?.text = nativeAd.store
            }
            if (nativeAd.starRating == null) {
                adView?.starRatingView?.visibility = View.INVISIBLE
            } else {
                adView?.starRatingView?.visibility = View.VISIBLE
                (adView?.starRatingView as RatingBar?)?.rating = nativeAd.starRating!!.toFloat()
            }
            if (nativeAd.advertiser == null) {
                adView?.advertiserView?.visibility = View.INVISIBLE
            } else {
                adView?.advertiserView?.visibility = View.VISIBLE
                (adView?.advertiserView as TextView?)?.text = nativeAd.advertiser
            }

            // Assign native ad object to the native view.
            adView?.setNativeAd(nativeAd)
        }else{
            adView?.visibility = View.GONE
        }


    }
}
