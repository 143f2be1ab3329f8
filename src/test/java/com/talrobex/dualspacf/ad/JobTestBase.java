/*
 * Adds helpers shared by the job-level ad tests: saving a house-ad section with a cached image,
 * advancing the main looper by a set time, and reading the next started activity and the
 * EventTracker log.
 */
package com.talrobex.dualspacf.ad;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;

import app.core.Prefs;
import core.CachePathUtil;

abstract class JobTestBase extends AdTestBase {
    /** Saves a house-ad section for package com.rec and caches its image. */
    static AdUtils.AdItem item(String section, String jumpUrl) throws Exception {
        // A 4 by 4 PNG is written to the URL's cache path, so the item counts as having a cached
        // image.
        String img = "http://localhost/" + section + ".png";
        Prefs.saveAdSectionConfig(section, new JSONObject().put("package_name", "com.rec")
                .put("img_url", img).put("jump_url", jumpUrl).toString());
        try (FileOutputStream out = new FileOutputStream(CachePathUtil.getPath(img))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return AdUtils.loadAdItem(section);
    }

    static void idleMs(long ms) {
        // Unlike idle(), idleFor moves looper time forward, so posts delayed by up to ms also run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String started() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        // Null when no activity was started; each call takes one intent off the queue.
        return i == null ? null : i.getComponent().getClassName();
    }

    static String logs() {
        return log("EventTracker");
    }
}
