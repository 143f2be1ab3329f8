/*
 * Reads ad settings stored as JSON strings in preferences, turns them into AdItem values, and
 * decides whether a shortcut or banner ad can be shown. An ad is ready only if its promoted
 * package is not installed, it is open, its package is not the default marker, and its image
 * already exists on disk. If the image is missing, a background download starts so that a later
 * check can succeed. isImageCached, downloadImage and loadBitmap all locate the image through
 * CachePathUtil.getPath(url), so they stay in step only while that mapping is shared.
 * parseJsonArray reads a separate preference that holds a list of image URLs.
 */
package com.talrobex.dualspacf.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talrobex.framework.utils.Md5Util;
import com.talrobex.framework.utils.PackageUtil;
import com.talrobex.framework.utils.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.CachePathUtil;
import core.DownloadManager;
import core.DownloadTask;
import app.core.EventTracker;
import app.core.Prefs;

public class AdUtils {
    /**
     * Field names expected inside the ad JSON object kept in preferences.
     */
    interface AdJsonKeys {
        String KEY_IS_OPEN = "is_open";
        String KEY_INTERVAL = "interval";
        String KEY_SHOW_TOTAL_COUNT = "show_total_count";
        String KEY_PACKAGE_NAME = "package_name";
        String KEY_IMG_URL = "img_url";
        String KEY_JUMP_URL = "jump_url";

        String KEY_IMG_URLS = "img_urls";
    }

    public static final String TYPE_BANNER = "banner";
    /**
     * Package name that marks the default ad entry; an AdItem carrying it is never reported ready
     * by either readiness check.
     */
    public static final String DEFAULT_AD_PACKAGE = "com.default.ad";
    public static final String TYPE_SHORTCUT = "shortcut";

    /**
     * Parsed ad settings; the strings start empty rather than null, so callers read empty strings
     * when no config exists.
     */
    public static class AdItem {
        public boolean isOpen;
        public String packageName;
        public String imgUrl;
        public String jumpUrl;

        AdItem(boolean isOpen) {
            this.isOpen = isOpen;
            packageName = "";
            imgUrl = "";
            jumpUrl = "";
        }
    }

    /**
     * 得到广告的json
     */
    public static JSONObject parseJson(String key) {
        // Stays null when the preference is missing or is not valid JSON; the parse error is
        // printed and swallowed.
        JSONObject object = null;
        String stringValue = Prefs.getAdConfigJson(key);
        if (stringValue != null) {
            try {
                object = new JSONObject(stringValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }


    /**
     * 拿到广告的数据模型
     */
    public static AdItem loadAdItem(String prefKey) {
        // Starts open with empty fields, so a missing config gives an open item with imgUrl "":
        // isShortcutAdReady then finds it not cached, downloadImage ignores the empty URL, and the
        // result is false.
        AdItem item = new AdItem(true);
        JSONObject object = parseJson(prefKey);
        if (object != null && object.length() > 0) {

            // optBoolean keeps the ad open when is_open is absent, and optString yields "" for
            // absent string keys.
            item.isOpen = object.optBoolean(AdJsonKeys.KEY_IS_OPEN, true);

            item.packageName = object.optString(AdJsonKeys.KEY_PACKAGE_NAME);

            item.imgUrl = object.optString(AdJsonKeys.KEY_IMG_URL);

            item.jumpUrl = object.optString(AdJsonKeys.KEY_JUMP_URL);
        }
        return item;
    }


    public static boolean isShortcutAdReady(AdItem adData) {
        if (adData == null) {
            return false;
        }
        // The cache state is read before the eligibility checks but only used after they pass.
        boolean cached = isImageCached(adData.imgUrl);

        //如果当前安装了这个广告要推荐软件或者这个广告不开启或者广告包名为com.default.ad，则不显示
        if (PackageUtil.isInstalled(adData.packageName)
                || !adData.isOpen
                || TextUtils.equals(adData.packageName, DEFAULT_AD_PACKAGE)) {
            return false;
        }


        // The download runs in the background, so this call reports not ready and the ad can only
        // become ready on a later check.
        if (!cached) {
            //没有图片就去缓存图片，保持下次显示的时候有缓存
            AdUtils.downloadImage(TYPE_SHORTCUT, adData.imgUrl);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rules as the shortcut check but downloads under the banner type; adData must be
     * non-null here because it is dereferenced straight away.
     */
    public static boolean isBannerAdReady(AdItem adData) {
        boolean cached = isImageCached(adData.imgUrl);

        //如果当前安装了这个广告要推荐软件或者这个广告不开启或者广告包名为com.default.ad，则不显示

        if (PackageUtil.isInstalled(adData.packageName) || !adData.isOpen || TextUtils.equals(adData.packageName, DEFAULT_AD_PACKAGE)) {
            return false;
        }

        if (!cached) {
            //没有图片就去缓存图片，保持下次显示的时候有缓存
            downloadImage(TYPE_BANNER, adData.imgUrl);
            return false;
        }

        return true;
    }


    public static boolean isImageCached(String imgUrl) {
        boolean cached;
        if (TextUtils.isEmpty(imgUrl)) {
            //没有图片地址
            cached = false;
        } else {
            // The path depends only on the URL, so a banner and a shortcut with the same URL share
            // one cached file.
            String cachePath = CachePathUtil.getPath(imgUrl);
            cached = new File(cachePath).exists();
        }
        return cached;
    }

    public static Bitmap loadBitmap(String imageUrl) {
        // Returns null when there is no URL or no file; BitmapFactory.decodeFile also returns null
        // when the file cannot be decoded.
        if (!isImageCached(imageUrl)) {
            return null;
        } else {
            return BitmapFactory.decodeFile(CachePathUtil.getPath(imageUrl));
        }
    }

    /**
     * 解析图片地址数组，不是 JSON 数组时把原字符串作为唯一元素
     */
    public static JSONArray parseJsonArray(String prefKey) {
        // A stored value that is not a JSON array, such as the plain string img.png, becomes the
        // one-element array ["img.png"]; an empty or missing value, or any other exception, gives
        // null.
        JSONArray array = null;
        String stringValue = Prefs.getAdImageUrlsJson(prefKey);
        if (!TextUtils.isEmpty(stringValue)) {
            try {
                array = new JSONArray(stringValue);
            } catch (JSONException e) {
                e.printStackTrace();
                List<String> urls = new ArrayList<>(1);
                urls.add(stringValue);
                array = new JSONArray(urls);
            } catch (Exception e) {
                e.printStackTrace();
                array = null;
            }
        }

        return array;
    }

    public static void downloadImage(final String type, final String url) {

        // An empty URL does nothing, and no task is created.
        if (!TextUtils.isEmpty(url)) {
            //不为空则下载
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    // The cache key is a type prefix, "_", and the URL's MD5; an unrecognised type
                    // leaves the prefix empty, giving "_" followed by the MD5.
                    String prefix = "";
                    String urlMd5 = Md5Util.md5(url);
                    if (TYPE_SHORTCUT.equals(type)) {
                        prefix = "20002";
                    } else if (TYPE_BANNER.equals(type)) {
                        prefix = "20001";
                    }
                    final String cacheKey = prefix + "_" + urlMd5;
                    // The download target is the same path that isImageCached tests, so a finished
                    // download makes the ad ready on the next check.
                    DownloadTask imageTask = DownloadManager.getInstance().createTask(cacheKey, url, null, CachePathUtil.getPath(url), false, new DownloadManager.Listener() {

                        @Override
                        public void onStart() {
                            EventTracker.getInstance().track("RCMD_IMG_DOWNLOAD",
                                    "down_start", url, false);
                        }

                        @Override
                        public void onError(String err) {

                        }

                        @Override
                        public void onFinish(String result, boolean fromHttp) {
                            // The finish event is tracked only when the result came over HTTP.
                            if (fromHttp) {
                                EventTracker.getInstance().track("RCMD_IMG_DOWNLOAD",
                                        "down_finish", url, false);
                            }

                        }

                        @Override
                        public void onFailed() {
                            EventTracker.getInstance().track("RCMD_IMG_DOWNLOAD",
                                    "down_fail", url, false);
                            // A file left behind by a failed download is removed so that
                            // isImageCached does not count it as a cached image.
                            String cachePath = CachePathUtil.getPath(url);
                            File file = new File(cachePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    });

                    DownloadManager.getInstance().enqueue(imageTask);

                }
            });


        }

    }


}
