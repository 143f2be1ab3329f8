/*
 * Keeps the ad module's switches, sources, intervals and timestamps in the app's default
 * SharedPreferences, one key constant per stored value. Every accessor reaches the preferences
 * through sp(), so the application context must exist before the first call. Writes go through the
 * putX helpers, which apply asynchronously; setAdShowCount alone can commit synchronously. Several
 * setter and getter pairs share a key under different names, so the key constants, not the method
 * names, show which values belong together. Times and counters read back 0 until they are first
 * written.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrobex.dualspacf.application.SuperBoostApplication;

/**
 * The ad module's settings, over the default SharedPreferences. Every getter's argument is its
 * default; a setter and the getter that reads its value share one key.
 */
public class Prefs {
    /**
     * Prefix keys: the placement name is appended, so "banner" gives ad_section_config_banner, and
     * each placement keeps its own JSON string.
     */
    private static final String AD_SECTION_CONFIG = "ad_section_config_";
    private static final String AD_SECTION_IMAGES = "ad_section_images_";
    /**
     * The placement groups below pair a show flag and a source number with, where present, an
     * interval in minutes and a shown time. Changing a key string makes the getters stop seeing
     * what earlier runs saved.
     */
    private static final String BANNER_SHOW = "banner_show";
    private static final String BANNER_SOURCE = "banner_source";
    private static final String BANNER_SHOWN_TIME = "banner_shown_time";
    private static final String MAIN_INSERT_SHOW = "main_insert_show";
    private static final String MAIN_INSERT_SOURCE = "main_insert_source";
    private static final String MAIN_INSERT_INTERVAL = "main_insert_interval";
    private static final String MAIN_INSERT_SHOWN_TIME = "main_insert_shown_time";
    private static final String RESUME_INSERT_SHOW = "resume_insert_show";
    private static final String RESUME_INSERT_SOURCE = "resume_insert_source";
    private static final String RESUME_INSERT_INTERVAL = "resume_insert_interval";
    private static final String RESUME_INSERT_SHOWN_TIME = "resume_insert_shown_time";
    private static final String VAPP_SPLASH_INSERT_SHOW = "vapp_splash_insert_show";
    private static final String VAPP_SPLASH_INSERT_SOURCE = "vapp_splash_insert_source";
    private static final String VAPP_SPLASH_INSERT_INTERVAL = "vapp_splash_insert_interval";
    private static final String VAPP_SPLASH_INSERT_SHOWN_TIME = "vapp_splash_insert_shown_time";
    private static final String SHORTCUT_INSERT_SHOW = "shortcut_insert_show";
    private static final String SHORTCUT_INSERT_SOURCE = "shortcut_insert_source";
    private static final String SHORTCUT_INSERT_INTERVAL = "shortcut_insert_interval";
    private static final String SHORTCUT_SHOWN_TIME = "shortcut_shown_time";
    private static final String BACKGROUND_INSERT_SHOW = "background_insert_show";
    private static final String BACKGROUND_INSERT_SOURCE = "background_insert_source";
    private static final String BACKGROUND_INSERT_INTERVAL = "background_insert_interval";
    private static final String BACKGROUND_INSERT_SHOWN_TIME = "background_insert_shown_time";
    /**
     * Global rules: new-user ad-free days and minutes, the shared insert interval and last insert
     * time, and the config cache interval with the time of the last config request.
     */
    private static final String NEW_USER_AVOID_DAYS = "new_user_avoid_days";
    private static final String NEW_USER_AD_BLOCK_MINUTES = "new_user_ad_block_minutes";
    private static final String INSERT_AD_INTERVAL = "insert_ad_interval";
    private static final String LAST_INSERT_SHOW_TIME = "last_insert_show_time";
    private static final String DATA_CACHE_TIME = "data_cache_time";
    private static final String GLOBAL_CONFIG_TIME = "global_config_time";
    private static final String APP_WALL_SHOW = "app_wall_show";
    private static final String AD_SHOW_COUNT = "ad_show_count";
    private static final String LAST_CLEAN_APP_REQUEST_TIME = "last_clean_app_request_time";
    private static final String VOTE_DAYS = "vote_days";
    private static final String FIVE_STAR_SHOWN = "five_star_shown";
    private static final String WHATSAPP_VERSION = "whatsapp_version";
    private static final String AD_DISABLED = "ad_disabled";
    private static final String AD_SWITCH_OPEN = "ad_switch_open";

    /**
     * Looked up on every call rather than held in a field; Android hands back the same cached
     * instance for the same preferences file, so a value written through apply is seen by the next
     * read.
     */
    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(SuperBoostApplication.getContext());
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background without
     * reporting a failure; putLong and putBoolean behave the same way.
     */
    private static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    private static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    // House-ad sections ("shortcut", "banner")
    public static void saveAdSectionConfig(String placement, String json) {
        // The JSON is stored as raw text without parsing, and a later save for the same placement
        // replaces the earlier one.
        sp().edit().putString(AD_SECTION_CONFIG + placement, json).apply();
    }

    public static String getAdConfigJson(String placement) {
        // Returns null, not an empty string, when nothing was saved for the placement, so callers
        // must check for null before parsing.
        return sp().getString(AD_SECTION_CONFIG + placement, null);
    }

    public static void saveAdSectionImages(String placement, String json) {
        // Images use their own prefix, so saving a placement's config leaves its image list
        // untouched and the other way round.
        sp().edit().putString(AD_SECTION_IMAGES + placement, json).apply();
    }

    public static String getAdImageUrlsJson(String placement) {
        return sp().getString(AD_SECTION_IMAGES + placement, null);
    }

    // Banner
    public static void setBannerShow(boolean show) {
        putBoolean(BANNER_SHOW, show);
    }

    public static void setBannerSource(int source) {
        putInt(BANNER_SOURCE, source);
    }

    public static int getBannerAdSource(int def) {
        // Reads the number written by setBannerSource; SharedPreferences throws ClassCastException
        // if the key holds a non-int value.
        return sp().getInt(BANNER_SOURCE, def);
    }

    public static void setBannerShownTime(long time) {
        putLong(BANNER_SHOWN_TIME, time);
    }

    // Main insert
    public static void setMainInsertShow(boolean show) {
        putBoolean(MAIN_INSERT_SHOW, show);
    }

    public static boolean isMainInsertOpen(boolean def) {
        // Reads the flag written by setMainInsertShow; def applies only while the key has never
        // been written.
        return sp().getBoolean(MAIN_INSERT_SHOW, def);
    }

    public static void setMainInsertSource(int source) {
        putInt(MAIN_INSERT_SOURCE, source);
    }

    public static int getMainInsertAdSource(int def) {
        return sp().getInt(MAIN_INSERT_SOURCE, def);
    }

    public static void setMainInsertInterval(int minutes) {
        putInt(MAIN_INSERT_INTERVAL, minutes);
    }

    public static int getMainInsertIntervalMinutes(int def) {
        // Whole minutes, as written by setMainInsertInterval.
        return sp().getInt(MAIN_INSERT_INTERVAL, def);
    }

    public static void setMainInsertShownTime(long time) {
        putLong(MAIN_INSERT_SHOWN_TIME, time);
    }

    public static long getMainInsertShowTime() {
        // Returns 0 until setMainInsertShownTime runs, so a caller computing now minus this time
        // gets all of now, beyond any interval.
        return sp().getLong(MAIN_INSERT_SHOWN_TIME, 0);
    }

    // Resume (exit) insert
    public static void setResumeInsertShow(boolean show) {
        putBoolean(RESUME_INSERT_SHOW, show);
    }

    public static boolean isResumeInsertOpen(boolean def) {
        return sp().getBoolean(RESUME_INSERT_SHOW, def);
    }

    public static void setResumeInsertSource(int source) {
        putInt(RESUME_INSERT_SOURCE, source);
    }

    public static int getResumeInsertAdSource(int def) {
        return sp().getInt(RESUME_INSERT_SOURCE, def);
    }

    public static void setResumeInsertInterval(int minutes) {
        putInt(RESUME_INSERT_INTERVAL, minutes);
    }

    public static int getResumeInsertIntervalMinutes(int def) {
        return sp().getInt(RESUME_INSERT_INTERVAL, def);
    }

    public static void setResumeInsertShownTime(long time) {
        putLong(RESUME_INSERT_SHOWN_TIME, time);
    }

    public static long getResumeInsertShowTime() {
        // Also 0 until setResumeInsertShownTime has stored a time.
        return sp().getLong(RESUME_INSERT_SHOWN_TIME, 0);
    }

    // Vapp splash insert
    public static void setSplashInsertShow(boolean show) {
        putBoolean(VAPP_SPLASH_INSERT_SHOW, show);
    }

    public static boolean isVappSplashInsertOpen(boolean def) {
        // setSplashInsertShow writes this key; the names differ but both use
        // VAPP_SPLASH_INSERT_SHOW.
        return sp().getBoolean(VAPP_SPLASH_INSERT_SHOW, def);
    }

    public static void setSplashInsertSource(int source) {
        putInt(VAPP_SPLASH_INSERT_SOURCE, source);
    }

    public static int getVappSplashInsertAdSource(int def) {
        // Reads the number written by setSplashInsertSource.
        return sp().getInt(VAPP_SPLASH_INSERT_SOURCE, def);
    }

    public static void setSplashInsertInterval(int minutes) {
        putInt(VAPP_SPLASH_INSERT_INTERVAL, minutes);
    }

    public static int getVappSplashInsertIntervalMinutes(int def) {
        // Reads the minutes written by setSplashInsertInterval.
        return sp().getInt(VAPP_SPLASH_INSERT_INTERVAL, def);
    }

    public static long getVappSplashInsertShowTime() {
        return sp().getLong(VAPP_SPLASH_INSERT_SHOWN_TIME, 0);
    }

    // Shortcut exit insert
    public static void setShortcutInsertShow(boolean show) {
        putBoolean(SHORTCUT_INSERT_SHOW, show);
    }

    public static boolean isShortcutExitInsertOpen(boolean def) {
        return sp().getBoolean(SHORTCUT_INSERT_SHOW, def);
    }

    public static void setShortcutInsertSource(int source) {
        putInt(SHORTCUT_INSERT_SOURCE, source);
    }

    public static int getShortcutExitAdSource(int def) {
        return sp().getInt(SHORTCUT_INSERT_SOURCE, def);
    }

    public static void setShortcutInsertInterval(int minutes) {
        putInt(SHORTCUT_INSERT_INTERVAL, minutes);
    }

    public static int getShortcutExitInsertIntervalMinutes(int def) {
        return sp().getInt(SHORTCUT_INSERT_INTERVAL, def);
    }

    public static void setShortcutShownTime(long time) {
        putLong(SHORTCUT_SHOWN_TIME, time);
    }

    public static long getShortcutExitInsertShowTime() {
        // Reads SHORTCUT_SHOWN_TIME, the key setShortcutShownTime writes.
        return sp().getLong(SHORTCUT_SHOWN_TIME, 0);
    }

    // Background insert
    public static void setBackgroundInsertShow(boolean show) {
        putBoolean(BACKGROUND_INSERT_SHOW, show);
    }

    public static boolean isBackgroundInsertOpen(boolean def) {
        return sp().getBoolean(BACKGROUND_INSERT_SHOW, def);
    }

    public static void setBackgroundInsertSource(int source) {
        putInt(BACKGROUND_INSERT_SOURCE, source);
    }

    public static int getBackgroundInsertAdSource(int def) {
        return sp().getInt(BACKGROUND_INSERT_SOURCE, def);
    }

    public static void setBackgroundInsertInterval(int minutes) {
        putInt(BACKGROUND_INSERT_INTERVAL, minutes);
    }

    public static int getBackgroundInsertIntervalMinutes(int def) {
        // Minutes written by setBackgroundInsertInterval.
        return sp().getInt(BACKGROUND_INSERT_INTERVAL, def);
    }

    public static void setBackgroundInsertShownTime(long time) {
        putLong(BACKGROUND_INSERT_SHOWN_TIME, time);
    }

    public static long getBackgroundInsertShowTime() {
        return sp().getLong(BACKGROUND_INSERT_SHOWN_TIME, 0);
    }

    // Global rules
    public static void setNewUserAvoidTime(int days) {
        putInt(NEW_USER_AVOID_DAYS, days);
    }

    public static int getAdFreeDays(int def) {
        // Reads the days written by setNewUserAvoidTime; both use NEW_USER_AVOID_DAYS.
        return sp().getInt(NEW_USER_AVOID_DAYS, def);
    }

    public static void setNewUserAdBlockTime(int minutes) {
        putInt(NEW_USER_AD_BLOCK_MINUTES, minutes);
    }

    public static int getNewUserAdFreeMinutes(int def) {
        // Reads the minutes written by setNewUserAdBlockTime.
        return sp().getInt(NEW_USER_AD_BLOCK_MINUTES, def);
    }

    public static void setInsertAdInterval(int minutes) {
        putInt(INSERT_AD_INTERVAL, minutes);
    }

    public static int getAdIntervalMinutes() {
        // Takes no caller default, so before setInsertAdInterval runs the shared insert interval
        // reads as zero minutes.
        return sp().getInt(INSERT_AD_INTERVAL, 0);
    }

    public static void setLastInsertShowTime(long time) {
        putLong(LAST_INSERT_SHOW_TIME, time);
    }

    public static long getLastAdTime() {
        // Same key as setLastInsertShowTime, which AdLoader.recordShow calls with
        // System.currentTimeMillis() for every placement except the background insert.
        return sp().getLong(LAST_INSERT_SHOW_TIME, 0);
    }

    public static void setDataCacheTime(int minutes) {
        putInt(DATA_CACHE_TIME, minutes);
    }

    public static int getConfigIntervalMinutes() {
        // Reads the minutes written by setDataCacheTime, 0 until then.
        return sp().getInt(DATA_CACHE_TIME, 0);
    }

    public static void setGlobalConfigTime(long time) {
        putLong(GLOBAL_CONFIG_TIME, time);
    }

    public static long getLastConfigRequestTime() {
        // Reads the time written by setGlobalConfigTime.
        return sp().getLong(GLOBAL_CONFIG_TIME, 0);
    }

    public static boolean isAdDisabled() {
        return sp().getBoolean(AD_DISABLED, false);
    }

    public static boolean isAdSwitchOpen(boolean def) {
        return sp().getBoolean(AD_SWITCH_OPEN, def);
    }

    // App wall, counters, rating prompt, other apps
    public static void setAppWallShow(boolean show) {
        putBoolean(APP_WALL_SHOW, show);
    }

    public static boolean isMintegralEnabled(boolean def) {
        // Reads APP_WALL_SHOW, the key setAppWallShow writes.
        return sp().getBoolean(APP_WALL_SHOW, def);
    }

    public static void setAdShowCount(int count, boolean commitNow) {
        // commitNow picks commit, which writes to disk before returning and whose boolean result
        // is dropped here, over apply, which returns at once.
        SharedPreferences.Editor editor = sp().edit().putInt(AD_SHOW_COUNT, count);
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static int getAdShowCount() {
        // 0 until the first setAdShowCount.
        return sp().getInt(AD_SHOW_COUNT, 0);
    }

    public static void setLastCleanAppRequestTime(long time) {
        putLong(LAST_CLEAN_APP_REQUEST_TIME, time);
    }

    public static long getLastCleanAppRequestTime() {
        return sp().getLong(LAST_CLEAN_APP_REQUEST_TIME, 0);
    }

    public static void setVoteDays(int days) {
        putInt(VOTE_DAYS, days);
    }

    public static int getVoteDays(int def) {
        return sp().getInt(VOTE_DAYS, def);
    }

    public static void setFiveStarShown(boolean shown) {
        putBoolean(FIVE_STAR_SHOWN, shown);
    }

    public static boolean isFiveStarShown() {
        // false until setFiveStarShown(true) has run.
        return sp().getBoolean(FIVE_STAR_SHOWN, false);
    }

    public static void setWhatsappVersion(long version) {
        putLong(WHATSAPP_VERSION, version);
    }
}
