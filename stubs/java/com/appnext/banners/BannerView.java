/* Stand-in for the Appnext SDK's BannerView: a load of a non-empty placement id puts a plain "Ad"
 * TextView into the view and reports loaded and an impression, an empty one an error.
 * Not the real SDK. */
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appnext.core.AppnextError;

public class BannerView extends FrameLayout {
    private final String placementId;
    private BannerListener bannerListener;

    public BannerView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        final boolean ok = !TextUtils.isEmpty(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    removeAllViews();
                    TextView ad = new TextView(getContext());
                    ad.setText("Ad");
                    addView(ad);
                    if (bannerListener != null) {
                        bannerListener.onAdLoaded(placementId);
                        bannerListener.adImpression();
                    }
                } else if (bannerListener != null) {
                    bannerListener.onError(new AppnextError("No Ads"));
                }
            }
        });
    }
}
