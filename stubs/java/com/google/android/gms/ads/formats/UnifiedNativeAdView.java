/* Stand-in for Google Mobile Ads' UnifiedNativeAdView (classic API): setNativeAd puts a plain "Ad"
 * TextView into the view. Not the real SDK. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        removeAllViews();
        TextView view = new TextView(getContext());
        view.setText("Ad");
        addView(view);
    }
}
