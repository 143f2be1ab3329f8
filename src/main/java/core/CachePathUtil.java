package core;

import android.text.TextUtils;

import com.talrobex.dualspacf.application.SuperBoostApplication;
import com.talrobex.framework.utils.Md5Util;

import java.io.File;

/** Cache files of downloaded ad images: one file per URL, named by the URL's MD5. */
public class CachePathUtil {

    /** "" for an empty URL, else <cacheDir>/ad_images/<md5(url)> (the folder is created). */
    public static String getPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        File dir = new File(SuperBoostApplication.getContext().getCacheDir(), "ad_images");
        dir.mkdirs();
        return new File(dir, Md5Util.md5(url)).getPath();
    }
}
