/*
 * Loads and shows Appnext banner and interstitial ads for one unit ID and reports each stage to
 * EventTracker. Interstitials take one of two paths: a preloaded ad held in cachedAd is shown
 * immediately, or, when none is ready and the caller is not entering, a fresh ad is loaded and
 * shown as soon as it arrives. preloadInterstitial keeps only one preload in flight through the
 * preloading flag. When a preloaded ad opens, the cache is cleared and the next preload starts, so
 * each show is followed by a new preload. A failed preload with fallback enabled hands over to
 * AdManager's fallback unit for the same placement.
 */
package com.talrobex.dualspacf.ad;

import android.content.Context;
import android.view.View;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

import app.core.AppLog;
import app.core.EventTracker;
import app.core.Prefs;
import com.talrobex.dualspacf.ad.AdConstants.AdPlacement;
import com.talrobex.dualspacf.ad.AdConstants.AdType;

/**
 * AppNext 广告加载器。
 */
public class AppnextAd extends AdLoader {

    /**
     * 缓存的插屏广告
     */
    private InterstitialHolder<Interstitial> cachedAd;

    /**
     * 预加载中
     */
    private boolean preloading = false;

    /**
     * Always passes MODE_SPLIT to the base loader.
     */
    public AppnextAd(AdType adType, String adUnitId, String adPlacement) {
        super(adType, adUnitId, adPlacement, AdManager.MODE_SPLIT);

    }

    @Override
    public void showBanner(View view, Context context) {
        // Only a banner-type loader acts; the view must be a BannerView, or the cast throws.
        if (adType == AdType.BANNER) {
            EventTracker.getInstance().track("ad_result", eventName("appnext_banner_loading"), false);
            BannerView bannerView = (BannerView) view;
            bannerView.loadAd(new BannerAdRequest());
            bannerView.setBannerListener(new BannerListener() {

                @Override
                public void onError(AppnextError error) {
                    super.onError(error);
                    // Failure events carry the SDK error message as their extra value.
                    EventTracker.getInstance().track("ad_result", eventName("appnext_banner_failed"), error.getErrorMessage(), false);
                }

                @Override
                public void onAdLoaded(String placementId) {
                    super.onAdLoaded(placementId);
                }

                @Override
                public void adImpression() {
                    super.adImpression();
                    EventTracker.getInstance().track("ad_result", eventName("appnext_banner_show"), false);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    EventTracker.getInstance().track("ad_result", eventName("appnext_banner_click"), false);
                }
            });
        }


    }

    @Override
    public boolean showInterstitial(final Context context, boolean forEnter) {
        // Loaders that are not of the interstitial type return false and do nothing.
        if (adType == AdType.INSERT) {
            // showCachedInterstitial receives forEnter as onlyIfPreloaded, so on a miss with
            // forEnter false it has already started a background preload before the live load
            // below.
            if (!showCachedInterstitial(context, forEnter)) {
                // On entry only a preloaded ad may show; for example, forEnter true with no cache
                // returns false without any loading.
                if (forEnter) {
                    return false;
                }
                EventTracker.getInstance().track("ad_result", eventName("appnext_main_insert_loading"), adUnitId, false);
                // This live load runs alongside the preload just started, and its ad is shown
                // directly rather than cached.
                final Interstitial interstitial = new Interstitial(context, adUnitId);

                interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                                                       @Override
                                                       public void adLoaded(String placementId) {
                                                           // The show and its record happen only once loading
                                                           // succeeds; if loading fails, only the failure event
                                                           // is tracked.
                                                           interstitial.showAd();
                                                           updateShowRecord();
                                                           EventTracker.getInstance().track("ad_result", eventName("appnext_main_insert_show"), adUnitId, false);
                                                       }
                                                   }
                );

                interstitial.setOnAdClickedCallback(new OnAdClicked() {
                    @Override
                    public void adClicked() {
                        EventTracker.getInstance().track("ad_result", eventName("appnext_main_insert_click"), adUnitId, false);
                    }
                });

                interstitial.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String error) {
                        EventTracker.getInstance().track("ad_result", eventName("appnext_main_insert_failed"), error, false);
                    }
                });

                interstitial.loadAd();
            } else {
                // A cached ad was shown synchronously, so the show is recorded now.
                updateShowRecord();
            }
            // True means a show was attempted or a load started, not that an ad actually appeared.
            return true;
        }

        return false;
    }

    @Override
    public synchronized void preloadInterstitial(final Context context, final boolean fallback) {
        // Starts only when no preload is in flight and there is no valid cached ad, so repeated
        // calls do not stack loads.
        if (adType == AdType.INSERT && !preloading && (cachedAd == null || !cachedAd.isValid())) {

            preloading = true;
            EventTracker.getInstance().track("ad_preload_result", eventName("appnext_main_insert_loading"), adUnitId, false);
            final Interstitial interstitial = new Interstitial(context, adUnitId);

            interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                                                   @Override
                                                   public void adLoaded(String placementId) {
                                                       // The ad is cached only after it loads, and clearing
                                                       // the flag lets the next preload run.
                                                       cachedAd = new InterstitialHolder<>(interstitial);
                                                       preloading = false;
                                                       EventTracker.getInstance().track("ad_preload_result", eventName("appnext_main_insert_done"), adUnitId, false);
                                                       AppLog.d("AppNext", eventName("appnext_main_insert_done"));
                                                   }
                                               }
            );

            interstitial.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                    EventTracker.getInstance().track("ad_result", eventName("appnext_main_insert_click"), adUnitId, false);
                }
            });

            interstitial.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String error) {
                    // Clearing the flag lets a later call retry the preload.
                    preloading = false;
                    EventTracker.getInstance().track("ad_preload_result", eventName("appnext_main_insert_failed"), error, false);
                    AppLog.e("AppNext", eventName("appnext_main_insert_failed") + "Error=" + error);

                    if (fallback) {
                        // 预加载认为失败，尝试加载默认备份广告。
                        String fallbackUnitId = AdManager.getInstance().getAdUnitIdForPlacement(adPlacement);
                        if (fallbackUnitId != null) {
                            AdManager.getInstance().loadInsertAdFallback(context, fallbackUnitId, adPlacement, false);
                        }
                    }
                }
            });

            // Opening consumes the cached ad: the reference is dropped and a new preload with
            // fallback starts at once. This callback exists only on preloaded ads, so their show
            // event is tracked here.
            interstitial.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {
                    AppLog.d("AppNext", eventName("appnext_main_insert_show"));
                    EventTracker.getInstance().track("ad_result", eventName("appnext_main_insert_show"), adUnitId, false);
                    cachedAd = null;
                    preloadInterstitial(context, true);
                }
            });

            interstitial.loadAd();


        }

    }


    @Override
    public boolean showNative(Context context, View view, boolean fallback, AdManager.ShowCallback showCallback) {
        // Native ads are not supported, so this always returns false.
        return false;
    }

    @Override
    public boolean isPreloaded() {
        // Validity is decided by InterstitialHolder, so a held ad can stop counting as preloaded.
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
        // cachedAd is not cleared here but in the adOpened callback, so isPreloaded can stay true
        // until the ad actually opens.
        if (cachedAd != null && cachedAd.isValid()) {
            cachedAd.getInterstitial().showAd();
            return true;
        } else {
            // On a miss a preload with fallback starts, so a later call or the fallback unit can
            // have an ad ready.
            if (!onlyIfPreloaded) {
                // 尝试去预加载，以备失败以后加载备用广告。
                preloadInterstitial(context, true);
            }
            return false;
        }
    }

}
