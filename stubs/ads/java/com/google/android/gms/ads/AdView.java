// Stand-in for Google Mobile Ads' AdView (the real SDK is not available here).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    // No ad is ever served; the app sets no AdListener on banners, so there is nobody to tell.
    public void loadAd(AdRequest adRequest) {
    }
}
