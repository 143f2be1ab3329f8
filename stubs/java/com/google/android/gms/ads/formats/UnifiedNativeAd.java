/* Stand-in for Google Mobile Ads' UnifiedNativeAd (classic API): an ad object without content.
 * Not the real SDK. */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
