package com.talrobex.dualspacf.ad;

/**
 * Ad unit ids, slot keys and placement names. The ids are placeholders; AdManager.applyAdId
 * replaces the assignable ones with the ids saved from the server config.
 */
public class AdConstants {

    /**
     * Default interval in minutes for the insert interval getters.
     */
    public static final int DEFAULT_INSERT_INTERVAL_MINUTES = 30;

    /**
     * AdMob ids. Every id is distinct, since AdManager caches loaders by id.
     */
    public static class AdUnitId {
        public static String appId = "YOUR_ADMOB_APP_ID";
        public static String banner = "YOUR_ADMOB_BANNER_ID";
        public static String mainBanner = "YOUR_ADMOB_MAIN_BANNER_ID";
        public static String mainInsert = "YOUR_ADMOB_MAIN_INSERT_ID";
        public static String mainInsert2 = "YOUR_ADMOB_MAIN_INSERT_2_ID";
        public static String mainInsert3 = "YOUR_ADMOB_MAIN_INSERT_3_ID";
        public static String resumeInsert = "YOUR_ADMOB_RESUME_INSERT_ID";
        public static String resumeInsert2 = "YOUR_ADMOB_RESUME_INSERT_2_ID";
        public static String resumeInsert3 = "YOUR_ADMOB_RESUME_INSERT_3_ID";
        public static String vappSplashInsert = "YOUR_ADMOB_VAPP_SPLASH_INSERT_ID";
        public static String nativeAd = "YOUR_ADMOB_NATIVE_ID";
        public static String nativeAd2 = "YOUR_ADMOB_NATIVE_2_ID";
        public static String nativeAd3 = "YOUR_ADMOB_NATIVE_3_ID";
        public static String backgroundInsert = "YOUR_ADMOB_BACKGROUND_INSERT_ID";
        public static String shortcutExit = "YOUR_ADMOB_SHORTCUT_EXIT_ID";
    }

    /**
     * Ids handed to the ad proxy (FbProxyClient).
     */
    public static class FbAdUnitId {
        public static String mainInsert = "YOUR_FB_MAIN_INSERT_ID";
        public static String resumeInsert = "YOUR_FB_RESUME_INSERT_ID";
        public static String vappSplashInsert = "YOUR_FB_VAPP_SPLASH_INSERT_ID";
        public static String backgroundInsert = "YOUR_FB_BACKGROUND_INSERT_ID";
        public static String shortcutInsert = "YOUR_FB_SHORTCUT_INSERT_ID";
    }

    /**
     * Appnext placement ids (the split-network slots).
     */
    public static class AdSlotKeys {
        public static final String banner = "YOUR_APPNEXT_BANNER_ID";
        public static final String mainInsert = "YOUR_APPNEXT_MAIN_INSERT_ID";
        public static final String resumeInsert = "YOUR_APPNEXT_RESUME_INSERT_ID";
        public static final String vappSplashInsert = "YOUR_APPNEXT_VAPP_SPLASH_INSERT_ID";
        public static final String backgroundInsert = "YOUR_APPNEXT_BACKGROUND_INSERT_ID";
        public static final String shortcutExit = "YOUR_APPNEXT_SHORTCUT_EXIT_ID";
    }

    /**
     * Placement names. The upper-case names are the same placements under a second spelling.
     */
    public static class AdPlacement {
        public static final String banner = "banner";
        public static final String mainInsert = "main_insert";
        public static final String resumeInsert = "resume_insert";
        public static final String vappSplashInsert = "vapp_splash_insert";
        public static final String nativeAd = "native_ad";
        public static final String backgroundInsert = "background_insert";
        public static final String mainBanner = "main_banner";
        public static final String shortcutExit = "shortcut_exit";

        public static final String MAIN_INSERT = mainInsert;
        public static final String BACKGROUND_INSERT = backgroundInsert;
        public static final String RESUME_INSERT = resumeInsert;
        public static final String BANNER = banner;
        public static final String SHORTCUT = shortcutExit;
    }

    public enum AdType {
        BANNER, INSERT, NATIVE
    }
}
