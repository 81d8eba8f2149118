// Stand-in for Google Mobile Ads' AdListener (the real SDK is not available here).
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdOpened, onAdClosed and onAdClicked.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
