/*
 * Drives one AdMob unit for one placement and type; each public path checks adType first, so a
 * banner loader ignores interstitial and native calls. Interstitial state is cachedAd plus
 * preloading: preloadInterstitial fills the cache, showCachedInterstitial shows from it, and
 * onAdOpened empties it and starts the next preload. Native state is cachedNative plus
 * nativeLoading, filled by loadNative and taken by showNative. A failed preload with fallback set
 * hands the placement's split slot to AdManager.loadInsertAd.
 */
package com.talrobex.dualspacf.ad;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import app.core.AppLog;
import app.core.EventTracker;
import com.talrobex.dualspacf.ad.AdConstants.AdType;

/**
 * AdMob 广告加载器。AppnextAd's mirror on Google Mobile Ads: interstitials are preloaded and held
 * for up to 60 minutes, banners load into the given AdView, native ads are cached by loadNative
 * and bound into the given native ad view.
 */
public class AdmobAd extends AdLoader {

    /**
     * 缓存的插屏广告
     */
    private InterstitialHolder<InterstitialAd> cachedAd;

    /**
     * 预加载中
     */
    private boolean preloading = false;

    /**
     * 缓存的原生广告
     */
    private UnifiedNativeAd cachedNative;

    /**
     * Set only by loadNative and cleared only by the cache-filling request's callbacks, so a
     * direct load from showNative never blocks or frees preloads.
     */
    private boolean nativeLoading = false;

    public AdmobAd(AdType adType, String adUnitId, String adPlacement) {
        // The source is always MODE_ALTERNATE, the AdMob value in AdLoader.source.
        super(adType, adUnitId, adPlacement, AdManager.MODE_ALTERNATE);
    }

    @Override
    public void showBanner(View view, Context context) {
        // The view must be an AdView or the cast below throws ClassCastException.
        if (adType == AdType.BANNER) {
            EventTracker.getInstance().track("ad_result", eventName("admob_banner_loading"), false);
            AdView adView = (AdView) view;
            // AdView accepts its ad unit id only once, so each AdView should come through here a
            // single time.
            adView.setAdUnitId(adUnitId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    EventTracker.getInstance().track("ad_result", eventName("admob_banner_failed"), String.valueOf(errorCode), false);
                }

                @Override
                public void onAdLoaded() {
                    EventTracker.getInstance().track("ad_result", eventName("admob_banner_show"), false);
                }

                @Override
                public void onAdClicked() {
                    EventTracker.getInstance().track("ad_result", eventName("admob_banner_click"), false);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public boolean showInterstitial(Context context, boolean forEnter) {
        if (adType == AdType.INSERT) {
            // With forEnter false and no cache, showCachedInterstitial has already started a
            // preload, so the fresh load below runs beside it as a separate InterstitialAd.
            if (!showCachedInterstitial(context, forEnter)) {
                // For enter, only an already-preloaded ad may show.
                if (forEnter) {
                    return false;
                }
                // Loads a fresh interstitial and shows it when loaded; true is returned before
                // the load finishes.
                EventTracker.getInstance().track("ad_result", eventName("admob_main_insert_loading"), adUnitId, false);
                // This ad is local and never cached; it shows once from onAdLoaded and records the
                // show there.
                final InterstitialAd interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId(adUnitId);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitial.show();
                        updateShowRecord();
                        EventTracker.getInstance().track("ad_result", eventName("admob_main_insert_show"), adUnitId, false);
                    }

                    @Override
                    public void onAdClicked() {
                        EventTracker.getInstance().track("ad_result", eventName("admob_main_insert_click"), adUnitId, false);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        EventTracker.getInstance().track("ad_result", eventName("admob_main_insert_failed"), String.valueOf(errorCode), false);
                    }
                });
                interstitial.loadAd(new AdRequest.Builder().build());
            } else {
                // A cached ad was shown; the cache is cleared later by the preload listener's
                // onAdOpened.
                updateShowRecord();
            }
            // true means an ad was shown or a load was started, not that an ad is on screen.
            return true;
        }
        return false;
    }

    @Override
    public synchronized void preloadInterstitial(final Context context, final boolean fallback) {
        // At most one preload runs at a time. A still-valid cached ad also skips the preload.
        if (adType == AdType.INSERT && !preloading && (cachedAd == null || !cachedAd.isValid())) {
            preloading = true;
            EventTracker.getInstance().track("ad_preload_result", eventName("admob_main_insert_loading"), adUnitId, false);
            final InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(adUnitId);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The holder stamps the load time; after 60 minutes isPreloaded turns false
                    // and the next preload replaces it.
                    cachedAd = new InterstitialHolder<>(interstitial);
                    preloading = false;
                    EventTracker.getInstance().track("ad_preload_result", eventName("admob_main_insert_done"), adUnitId, false);
                    AppLog.d("AdMob", eventName("admob_main_insert_done"));
                }

                @Override
                public void onAdClicked() {
                    EventTracker.getInstance().track("ad_result", eventName("admob_main_insert_click"), adUnitId, false);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    preloading = false;
                    EventTracker.getInstance().track("ad_preload_result", eventName("admob_main_insert_failed"), String.valueOf(errorCode), false);
                    AppLog.e("AdMob", eventName("admob_main_insert_failed") + "Error=" + errorCode);
                    if (fallback) {
                        // 预加载失败，尝试加载该位置的分流广告。
                        String slot = AdManager.getInstance().getAdIdForPlacement(adPlacement);
                        // A null slot means the placement has no split slot, and nothing more is
                        // loaded.
                        if (slot != null) {
                            AdManager.getInstance().loadInsertAd(context, slot, adPlacement, false);
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    AppLog.d("AdMob", eventName("admob_main_insert_show"));
                    EventTracker.getInstance().track("ad_result", eventName("admob_main_insert_show"), adUnitId, false);
                    // Must be cleared before the call below, or preloadInterstitial would still
                    // see a valid cached ad and skip.
                    cachedAd = null;
                    preloadInterstitial(context, true);
                }
            });
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public synchronized void loadNative(Context context, boolean fallback) {
        // Skips while an ad is cached or a load is pending, so repeated calls make at most one
        // request.
        if (adType == AdType.NATIVE && !nativeLoading && cachedNative == null) {
            nativeLoading = true;
            requestNative(context, null, null);
        }
    }

    @Override
    public boolean showNative(Context context, View view, boolean fallback, AdManager.ShowCallback showCallback) {
        if (adType != AdType.NATIVE) {
            return false;
        }
        if (cachedNative != null) {
            // The slot is emptied before binding, so each cached ad is bound once and the next
            // loadNative can refill it.
            UnifiedNativeAd nativeAd = cachedNative;
            cachedNative = null;
            bindNative(view, nativeAd, showCallback);
            return true;
        }
        // Nothing cached: a fallback call lets the caller's chain move on.
        if (fallback) {
            return false;
        }
        // Loads straight into the view; true comes back before the load ends, and showCallback
        // runs only if it succeeds.
        requestNative(context, view, showCallback);
        return true;
    }

    /**
     * Loads a native ad: into the cache when view is null, else straight into view.
     */
    private void requestNative(Context context, final View view, final AdManager.ShowCallback showCallback) {
        EventTracker.getInstance().track("ad_preload_result", eventName("admob_native_loading"), adUnitId, false);
        com.google.android.gms.ads.AdLoader loader = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        EventTracker.getInstance().track("ad_preload_result", eventName("admob_native_done"), adUnitId, false);
                        // A null view marks the cache path, the only one that touches
                        // nativeLoading.
                        if (view == null) {
                            cachedNative = nativeAd;
                            nativeLoading = false;
                        } else {
                            bindNative(view, nativeAd, showCallback);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (view == null) {
                            nativeLoading = false;
                        }
                        EventTracker.getInstance().track("ad_preload_result", eventName("admob_native_failed"), String.valueOf(errorCode), false);
                    }

                    @Override
                    public void onAdClicked() {
                        EventTracker.getInstance().track("ad_result", eventName("admob_native_click"), adUnitId, false);
                    }
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    private void bindNative(View view, UnifiedNativeAd nativeAd, AdManager.ShowCallback showCallback) {
        ((UnifiedNativeAdView) view).setNativeAd(nativeAd);
        EventTracker.getInstance().track("ad_result", eventName("admob_native_show"), adUnitId, false);
        // showCallback is called without a null check and the view is cast to UnifiedNativeAdView,
        // so showNative needs both.
        showCallback.onShow();
    }

    @Override
    public boolean isPreloaded() {
        // A cached ad older than 60 minutes counts as not preloaded, though cachedAd holds it
        // until the next preload replaces it.
        return cachedAd != null && cachedAd.isValid();
    }

    @Override
    public void release(Context context, boolean weContainer) {
        // Do nothing.
    }

    /**
     * 展示预置的插屏广告。
     *
     * @return 是否有预置插屏随时可以展示
     */
    public boolean showCachedInterstitial(Context context, boolean onlyIfPreloaded) {
        // cachedAd stays until onAdOpened clears it.
        if (cachedAd != null && cachedAd.isValid()) {
            cachedAd.getInterstitial().show();
            return true;
        } else {
            if (!onlyIfPreloaded) {
                // 尝试去预加载，以备失败以后加载备用广告。
                preloadInterstitial(context, true);
            }
            // false makes showInterstitial give up when forEnter is set and otherwise load a fresh
            // ad.
            return false;
        }
    }
}
