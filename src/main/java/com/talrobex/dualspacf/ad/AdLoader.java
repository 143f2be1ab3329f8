package com.talrobex.dualspacf.ad;

import android.content.Context;
import android.view.View;

import com.talrobex.dualspacf.ad.AdConstants.AdPlacement;
import com.talrobex.dualspacf.ad.AdConstants.AdType;

import java.util.concurrent.TimeUnit;

import app.core.Prefs;

/**
 * Base of the per-network ad loaders. AdManager caches one loader per ad unit id and calls it
 * through loadInsert, isLoaded, showInsertAd, loadNative, showNative and showBanner.
 */
public abstract class AdLoader {

    protected AdType adType;
    protected String adUnitId;
    protected String adPlacement;
    /**
     * The ad source: AdManager.MODE_ALTERNATE for AdMob, MODE_SPLIT for Appnext.
     */
    protected int source;

    public AdLoader(AdType adType, String adUnitId, String adPlacement, int source) {
        this.adType = adType;
        this.adUnitId = adUnitId;
        this.adPlacement = adPlacement;
        this.source = source;
    }

    /**
     * An event name for this loader, prefixed with its placement.
     */
    protected String eventName(String name) {
        return adPlacement + "_" + name;
    }

    public abstract void showBanner(View view, Context context);

    public abstract boolean showInterstitial(Context context, boolean forEnter);

    public abstract void preloadInterstitial(Context context, boolean fallback);

    public abstract boolean showNative(Context context, View view, boolean fallback, AdManager.ShowCallback showCallback);

    public abstract boolean isPreloaded();

    public abstract void release(Context context, boolean weContainer);

    public void loadInsert(Context context, boolean fallback) {
        preloadInterstitial(context, fallback);
    }

    public boolean isLoaded() {
        return isPreloaded();
    }

    public boolean showInsertAd(Context context, boolean forEnter) {
        return showInterstitial(context, forEnter);
    }

    /**
     * Loads a native ad where the network has one. Does nothing by default.
     */
    public void loadNative(Context context, boolean fallback) {
    }

    protected void updateShowRecord() {
        recordShow(adPlacement);
    }

    /**
     * Bumps the counter for the matching placement. Unknown placements only update the last-insert
     * time. FbProxyClient records the proxy's shows here too.
     */
    static void recordShow(String placement) {
        if (AdPlacement.MAIN_INSERT.equals(placement)) {
            AdManager.getInstance().recordMainInsertShown();
        } else if (AdPlacement.BACKGROUND_INSERT.equals(placement)) {
            AdManager.getInstance().recordBackgroundInsertShown();
        } else if (AdPlacement.RESUME_INSERT.equals(placement)) {
            AdManager.getInstance().recordResumeInsertShown();
        } else if (AdPlacement.BANNER.equals(placement)) {
            AdManager.getInstance().recordBannerShown();
        } else if (AdPlacement.SHORTCUT.equals(placement)) {
            AdManager.getInstance().recordShortcutShown();
        }

        // Every placement except BACKGROUND_INSERT sets the last-insert time, including BANNER and
        // SHORTCUT.
        if (!AdPlacement.BACKGROUND_INSERT.equals(placement)) {
            // 后台插屏不记录上次展示插屏时间
            Prefs.setLastInsertShowTime(System.currentTimeMillis());
        }
    }

    /**
     * 插屏广告持有者: a loaded interstitial and its load time, shared by the interstitial loaders.
     */
    protected static class InterstitialHolder<T> {
        T interstitial;
        long loadTime;

        public InterstitialHolder(T interstitial) {
            this.interstitial = interstitial;
            this.loadTime = System.currentTimeMillis();
        }

        public boolean isValid() {
            // An ad loaded at time t is valid while the elapsed time is below 3,600,000 ms.
            return System.currentTimeMillis() - loadTime < TimeUnit.MINUTES.toMillis(60);
        }

        public T getInterstitial() {
            return interstitial;
        }
    }
}
