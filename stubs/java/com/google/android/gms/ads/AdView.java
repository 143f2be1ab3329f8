/* Stand-in for Google Mobile Ads' banner AdView (classic API): a load of a non-empty unit id puts
 * a plain "Ad" TextView into the view and reports loaded, an empty one an error. Not the real SDK. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.deliver(adUnitId, new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Ad");
                addView(ad);
                if (adListener != null) adListener.onAdLoaded();
            }
        }, adListener);
    }
}
