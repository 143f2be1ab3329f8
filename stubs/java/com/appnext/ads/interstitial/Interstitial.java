/* Stand-in for the Appnext SDK's Interstitial: a load of a non-empty placement id reports loaded,
 * an empty one an error; showAd of a loaded ad reports opened. Not the real SDK. */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class Interstitial {
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdClicked onAdClicked;
    private OnAdError onAdError;
    private OnAdOpened onAdOpened;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void loadAd() {
        final boolean ok = !TextUtils.isEmpty(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    loaded = true;
                    if (onAdLoaded != null) onAdLoaded.adLoaded(placementId);
                } else if (onAdError != null) {
                    onAdError.adError("No Ads");
                }
            }
        });
    }

    public void showAd() {
        final boolean ok = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    if (onAdOpened != null) onAdOpened.adOpened();
                } else if (onAdError != null) {
                    onAdError.adError("Ad not ready");
                }
            }
        });
    }
}
