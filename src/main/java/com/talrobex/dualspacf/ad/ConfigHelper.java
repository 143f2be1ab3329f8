/*
 * Fetches ad and app settings from a server and writes them to Prefs. startConfigTimer runs
 * requestServiceConfig right away and then every four hours on one shared Timer.
 * requestServiceConfig skips the batch while the last recorded request is inside the stored
 * interval; otherwise it sends eleven ServerModule tasks through ServerClient in a single call.
 * Each nested task gives its API name, posts an empty JSON body, and in onResult reads the "data"
 * object only after a successful call with errno 0. requestCleanAppDownloadConfig sends a separate
 * task, at most once per ten minutes, that also keeps promotion images cached on disk.
 */
package com.talrobex.dualspacf.ad;

import android.text.TextUtils;

import com.talrobex.framework.utils.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ServerClient;
import app.core.ServerModule;
import app.core.Prefs;
import core.CachePathUtil;
import core.AppConfig;
import core.CommonConfig;
import app.core.AppLog;

public class ConfigHelper {
    static final String TAG = "ConfigHelper";
    /**
     * Assigned only inside startConfigTimer and never reset, so once a Timer exists, later calls
     * to startConfigTimer do nothing.
     */
    static Timer timer = null;

    public static void startConfigTimer() {
        if (timer == null) {
            timer = new Timer();
            // Initial delay 0 runs the first request immediately; period 1000 * 60 * 60 * 4 =
            // 14,400,000 ms, which is four hours. Timer runs the task on its own background
            // thread, not the caller's.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    requestServiceConfig();
                }
            }, 0, 1000 * 60 * 60 * 4);
        }
    }

    public static void requestServiceConfig() {
        int intervalMinutes = Prefs.getConfigIntervalMinutes();
        long lastTime = Prefs.getLastConfigRequestTime();
        // Example: interval 30 and a last request 20 minutes ago gives 20 min < 30 min, so nothing
        // is sent. With a stored time of 0 the difference is the whole current epoch time, far
        // above any interval, so the batch goes out.
        if (System.currentTimeMillis() - lastTime < TimeUnit.MINUTES.toMillis(intervalMinutes)) {
            return;
        }
        ArrayList<ServerModule> request = new ArrayList<ServerModule>();
        request.add(new CommonConfig.ConfigTask());
        request.add(new BannerConfigTask());
        request.add(new ChapingConfigTask());
        request.add(new HfzjmChapingConfigTask());
        request.add(new KaipingConfigTask());
        request.add(new GlobalConfigTask());
        request.add(new HoutaiChapingConfigTask());
        request.add(new ShortcutChapingConfigTask());
        request.add(new AppConfig.ConfigTask());
        request.add(new WhatsappUpdateConfigTask());
        request.add(new AppWallConfigTask());
        // Each response is handled by the matching task's onResult, which writes its own Prefs
        // keys independently of the other tasks.
        ServerClient.getInstance().requestAllAsync(request);
        AppLog.debug(TAG, "****request service config****");
    }

    // 10 分钟内不重复请求
    public static void requestCleanAppDownloadConfig() {
        long lastTime = Prefs.getLastCleanAppRequestTime();
        if (System.currentTimeMillis() - lastTime >= TimeUnit.MINUTES.toMillis(10L)) {
            // The stamp is written before the request is sent, so a second call inside ten minutes
            // is skipped even while the first is still pending or has failed. Example: sent at
            // minute 0, a call at minute 7 is skipped (7 < 10), and a call at minute 11 sends
            // again.
            Prefs.setLastCleanAppRequestTime(System.currentTimeMillis());
            ServerClient.getInstance().requestAsync(new CleanAppDownloadConfigTask());
        }
    }

    /**
     * Stores whether the main banner is shown. Source and ad id are updated only when is_show is
     * true, so a hidden banner leaves the previous source and id in place.
     */
    public static class BannerConfigTask implements ServerModule {

        public static final String BANNER_API = "getGuojiAdBanner";

        @Override
        public String getModuleName() {
            return BANNER_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            // optInt returns 0 for a missing errno, so a successful response with no errno field
            // also passes this check; every task below uses the same check.
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    // Written whenever "data" is present. optBoolean gives false for a missing
                    // is_show, which turns the banner off.
                    Prefs.setBannerShow(obj.optBoolean("is_show"));
                    if (obj.optBoolean("is_show")) {
                        String source = obj.optString("source");
                        // optString gives an empty string for a missing key, so equals is never
                        // called on null. Any other or missing source maps to MODE_ALTERNATE.
                        if (source.equals("appnext")) {
                            Prefs.setBannerSource(AdManager.MODE_SPLIT);
                        } else {
                            Prefs.setBannerSource(AdManager.MODE_ALTERNATE);
                        }
                        AdManager.saveAdId("ads_id_main_banner", obj.optString("ad_id"));
                    }
                }
            }
            // Returns true on every path, including failed or rejected responses.
            return true;
        }

    }

    /**
     * Configures the main insert: show flag, source mode, display interval, and two ad ids (ad_id
     * and facebook_ad_id), with the last three written only when is_show is true.
     */
    public static class ChapingConfigTask implements ServerModule {

        public static final String CHAPING_API = "getGuojiAdChaping";

        @Override
        public String getModuleName() {
            return CHAPING_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    Prefs.setMainInsertShow(obj.optBoolean("is_show"));
                    if (obj.optBoolean("is_show")) {
                        String source = obj.optString("source");
                        if (source.equals("appnext")) {
                            // Same rules as the banner task, with a third value: the second
                            // recognised source maps to MODE_DEFAULT, anything else to
                            // MODE_ALTERNATE.
                            Prefs.setMainInsertSource(AdManager.MODE_SPLIT);
                        } else if (source.equals("facebook")) {
                            Prefs.setMainInsertSource(AdManager.MODE_DEFAULT);
                        } else {
                            Prefs.setMainInsertSource(AdManager.MODE_ALTERNATE);
                        }
                        // optInt stores 0 when show_interval is missing.
                        Prefs.setMainInsertInterval(obj.optInt("show_interval"));
                        AdManager.saveAdId("ads_id_main_insert", obj.optString("ad_id"));
                        AdManager.saveAdId("ads_id_main_insert_fb", obj.optString("facebook_ad_id"));
                    }
                }
            }
            return true;
        }

    }

    /**
     * Saves the "shortcut" and "banner" promotion sections from one response. Each section is
     * saved only when the matching AdManager check allows that ad.
     */
    public static class CleanAppDownloadConfigTask implements ServerModule {

        public static final String CLEAN_APP_API = "getGuojiCleanAppDownload";

        @Override
        public String getModuleName() {
            return CLEAN_APP_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                // An empty "data" object is ignored, so the stored sections keep their earlier
                // values.
                if (obj != null && obj.length() > 0) {
                    // The two checks are independent: either section, both, or neither may be
                    // saved from the same response.
                    if (AdManager.getInstance().canShowExitInsert()) {
                        saveAdSection("shortcut", obj);
                    }
                    if (AdManager.getInstance().canShowMainInsert()) {
                        AppLog.debug(TAG,"save Banner data ");
                        saveAdSection("banner", obj);
                    } else {
                        AppLog.debug(TAG,"MainBannerEnable false");
                    }
                }
            }
            return true;
        }

        /**
         * Copies six known fields into a fresh object and stores it for the placement. It then
         * builds the list of wanted cache paths from img_urls, deletes older cached files that are
         * no longer wanted, saves the path list when the section is open, and downloads the images
         * that are not yet cached. A section that is missing or empty is left untouched.
         */
        void saveAdSection(String placement, JSONObject data) {
            JSONObject ad = data.optJSONObject(placement);
            if (null == ad || ad.length() == 0) {
                return;
            }
            JSONObject sectionObj = new JSONObject();
            try {
                String imgUrl = ad.optString("img_url");
                String packageName = ad.optString("package_name");
                boolean isOpen = ad.optBoolean("is_open");
                sectionObj.put("is_open", isOpen);
                sectionObj.put("interval", ad.optInt("interval"));
                sectionObj.put("show_total_count", ad.optInt("show_total_count"));
                sectionObj.put("package_name", packageName);
                sectionObj.put("img_url", imgUrl);
                sectionObj.put("jump_url", ad.optString("jump_url"));
                // Saved before any image work, so a JSONException further down still leaves the
                // section settings stored.
                Prefs.saveAdSectionConfig(placement, sectionObj.toString());

                // 预下载图片
                // 先将最新的数据更新到本地，清除旧的没有用的图片，然后下载没有下载到本地的图片
                JSONArray imgUrls = ad.optJSONArray("img_urls");
                // The cache file paths wanted now: compared against the old paths and saved to
                // Prefs.
                List<String> localPaths = new ArrayList<String>();
                List<String> noCacheUrls = new ArrayList<String>();
                if (null != imgUrls && imgUrls.length() > 0) {
                    for (int i = 0; i < imgUrls.length(); i++) {
                        // A JSONException thrown here stops the rest of the method: no pruning, no
                        // list save and no downloads.
                        String url = imgUrls.getString(i);
                        String file = CachePathUtil.getPath(url);
                        // Every path is added, even an empty one, but only non-empty paths whose
                        // file is absent are queued. Example: img_urls [A, B] with A already
                        // cached gives paths [pathA, pathB] and downloads [B].
                        localPaths.add(file);
                        if (!TextUtils.isEmpty(file) && !new File(file).exists()) {
                            // 当前缓存中无图片加入缓存列表,先存起来
                            noCacheUrls.add(url);
                        }
                    }
                }
                String file = CachePathUtil.getPath(imgUrl);
                // If img_urls is missing or empty, the cache path of the single img_url becomes
                // the wanted list. That URL is not added to noCacheUrls, so it is not downloaded
                // here.
                if (localPaths.isEmpty() && !TextUtils.isEmpty(file)) {
                    localPaths.add(file);
                }
                // 清除旧的图片
                JSONArray old = AdUtils.parseJsonArray(placement);
                // A file from the earlier list is deleted only if its path is non-empty, not in
                // the new wanted list, and still exists. Example: old [p1, p2] and wanted [p2, p3]
                // deletes only p1.
                if (null != old && old.length() > 0) {
                    for (int i = 0; i < old.length(); i++) {
                        String path = old.getString(i);
                        if (!TextUtils.isEmpty(path) && !localPaths.contains(path)
                            && new File(path).exists()) {
                            new File(path).delete();
                        }
                    }
                }
                // The image list in Prefs is updated only for an open section. A closed section
                // keeps its earlier stored list.
                if (isOpen) {
                    Prefs.saveAdSectionImages(placement, new JSONArray(localPaths).toString());
                }
                // 下载本地缺失的图片
                for (String url : noCacheUrls) {
                    // The same check is made for each URL. No download happens when the promoted
                    // package is already installed or the section is closed.
                    if (!PackageUtil.isInstalled(packageName) && isOpen) {
                        AdUtils.downloadImage(placement, url);
                    }
                }
            } catch (JSONException e) {
                // JSON errors are printed and dropped; onResult still returns true.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes four global ad limits and the app-level ad id.
     */
    public static class GlobalConfigTask implements ServerModule {

        public static final String GLOBAL_CONFIG_API = "getGuojiAdGlobalConfig";

        @Override
        public String getModuleName() {
            return GLOBAL_CONFIG_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    Prefs.setNewUserAdBlockTime(obj.optInt("new_user_guanggao_pingbi"));
                    Prefs.setVoteDays(obj.optInt("vote_days"));
                    Prefs.setDataCacheTime(obj.optInt("data_cache_time"));
                    Prefs.setInsertAdInterval(obj.optInt("insert_ad_intervals"));
                    AdManager.saveAdId("ads_id_app", obj.optString("app_id"));
                }
                // Stamped whenever the response passes the errno check, even when "data" is
                // missing and no other value was written.
                Prefs.setGlobalConfigTime(System.currentTimeMillis());
            }
            return true;
        }

    }

    /**
     * Same pattern as the main insert, writing the resume insert keys: show flag, source, interval
     * and two ad ids.
     */
    public static class HfzjmChapingConfigTask implements ServerModule {

        public static final String HFZJM_CHAPING_API = "getGuojiAdHfzjmChaping";

        @Override
        public String getModuleName() {
            return HFZJM_CHAPING_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    Prefs.setResumeInsertShow(obj.optBoolean("is_show"));
                    if (obj.optBoolean("is_show")) {
                        String source = obj.optString("source");
                        if (source.equals("appnext")) {
                            Prefs.setResumeInsertSource(AdManager.MODE_SPLIT);
                        } else if (source.equals("facebook")) {
                            Prefs.setResumeInsertSource(AdManager.MODE_DEFAULT);
                        } else {
                            Prefs.setResumeInsertSource(AdManager.MODE_ALTERNATE);
                        }
                        Prefs.setResumeInsertInterval(obj.optInt("show_interval"));
                        AdManager.saveAdId("ads_id_resume_insert", obj.optString("ad_id"));
                        AdManager.saveAdId("ads_id_resume_insert_fb", obj.optString("facebook_ad_id"));
                    }
                }
            }
            return true;
        }

    }

    /**
     * Writes the background insert keys. When is_show is true it also stores new_user_avoid_time,
     * which otherwise keeps its earlier value.
     */
    public static class HoutaiChapingConfigTask implements ServerModule {

        public static final String HOUTAI_CHAPING_API = "getGuojiAdHoutaiChaping";

        @Override
        public String getModuleName() {
            return HOUTAI_CHAPING_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    Prefs.setBackgroundInsertShow(obj.optBoolean("is_show"));
                    if (obj.optBoolean("is_show")) {
                        String source = obj.optString("source");
                        if (source.equals("appnext")) {
                            Prefs.setBackgroundInsertSource(AdManager.MODE_SPLIT);
                        } else if (source.equals("facebook")) {
                            Prefs.setBackgroundInsertSource(AdManager.MODE_DEFAULT);
                        } else {
                            Prefs.setBackgroundInsertSource(AdManager.MODE_ALTERNATE);
                        }
                        Prefs.setBackgroundInsertInterval(obj.optInt("show_interval"));
                        Prefs.setNewUserAvoidTime(obj.optInt("new_user_avoid_time"));
                        AdManager.saveAdId("ads_id_background_insert", obj.optString("ad_id"));
                        AdManager.saveAdId("ads_id_background_insert_fb", obj.optString("facebook_ad_id"));
                    }
                }
            }
            return true;
        }

    }

    /**
     * Writes the splash insert keys with the same source mapping and two ad ids.
     */
    public static class KaipingConfigTask implements ServerModule {

        public static final String KAIPING_API = "getGuojiAdKaiping";

        @Override
        public String getModuleName() {
            return KAIPING_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    Prefs.setSplashInsertShow(obj.optBoolean("is_show"));
                    if (obj.optBoolean("is_show")) {
                        String source = obj.optString("source");
                        if (source.equals("appnext")) {
                            Prefs.setSplashInsertSource(AdManager.MODE_SPLIT);
                        } else if (source.equals("facebook")) {
                            Prefs.setSplashInsertSource(AdManager.MODE_DEFAULT);
                        } else {
                            Prefs.setSplashInsertSource(AdManager.MODE_ALTERNATE);
                        }
                        Prefs.setSplashInsertInterval(obj.optInt("show_interval"));
                        AdManager.saveAdId("ads_id_vapp_splash_insert", obj.optString("ad_id"));
                        AdManager.saveAdId("ads_id_vapp_splash_insert_fb", obj.optString("facebook_ad_id"));
                    }
                }
            }
            return true;
        }

    }

    /**
     * Writes the shortcut insert keys. ad_id is stored under "ads_id_shortcut_exit", while
     * facebook_ad_id goes under "ads_id_shortcut_insert_fb".
     */
    public static class ShortcutChapingConfigTask implements ServerModule {

        public static final String SHORTCUT_CHAPING_API = "getGuojiAdShortcutChaping";

        @Override
        public String getModuleName() {
            return SHORTCUT_CHAPING_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    Prefs.setShortcutInsertShow(obj.optBoolean("is_show"));
                    if (obj.optBoolean("is_show")) {
                        String source = obj.optString("source");
                        if (source.equals("appnext")) {
                            Prefs.setShortcutInsertSource(AdManager.MODE_SPLIT);
                        } else if (source.equals("facebook")) {
                            Prefs.setShortcutInsertSource(AdManager.MODE_DEFAULT);
                        } else {
                            Prefs.setShortcutInsertSource(AdManager.MODE_ALTERNATE);
                        }
                        Prefs.setShortcutInsertInterval(obj.optInt("show_interval"));
                        AdManager.saveAdId("ads_id_shortcut_exit",
                            obj.optString("ad_id"));
                        AdManager.saveAdId("ads_id_shortcut_insert_fb",
                            obj.optString("facebook_ad_id"));
                    }
                }
            }
            return true;
        }

    }

    public static class WhatsappUpdateConfigTask implements ServerModule {

        public static final String WHATSAPP_CONFIG_API = "getWhatsappUpdateConfig";

        @Override
        public String getModuleName() {
            return WHATSAPP_CONFIG_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null && obj.length() > 0) {
                    // optLong stores 0 if whatsapp_version is missing from an otherwise non-empty
                    // object.
                    Prefs.setWhatsappVersion(obj.optLong("whatsapp_version"));
                }
            }
            return true;
        }
    }

    /**
     * Stores only the app wall show flag.
     */
    public static class AppWallConfigTask implements ServerModule {
        public static final String APP_WALL_API = "getGuojiAdAppWall";

        @Override
        public String getModuleName() {
            return APP_WALL_API;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                try {
                    JSONObject obj = data.optJSONObject("data");
                    if (obj != null && obj.length() > 0) {
                        // getBoolean throws when is_show is missing or not boolean. The catch logs
                        // the error under the API name, and the stored flag keeps its earlier
                        // value.
                        Prefs.setAppWallShow(obj.getBoolean("is_show"));
                    }
                } catch (Throwable e) {
                    AppLog.error(APP_WALL_API, e);
                }
            }
            return true;
        }
    }
}
