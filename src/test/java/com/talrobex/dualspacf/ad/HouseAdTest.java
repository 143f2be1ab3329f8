/*
 * Covers house ads: the clean-app download config that saves shortcut and banner sections and
 * keeps their cached images in step, and the AdUtils readers that build an AdItem and fetch an
 * image when asked. A loopback HttpServer started before each test serves the PNG bytes on every
 * path, with status 404 for /bad. ConfigServer answers the config request at the URL put in the
 * config.server.url property, which AdTestBase clears after each test.
 */
package com.talrobex.dualspacf.ad;

import static com.talrobex.dualspacf.ad.AdUtils.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import app.core.Prefs;
import com.sun.net.httpserver.HttpServer;
import configserver.ConfigServer;
import core.CachePathUtil;
import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.robolectric.shadows.ShadowLog;

public class HouseAdTest extends AdTestBase {
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    HttpServer img;

    @Before
    public void startImages() throws Exception {
        // Port 0 takes a free port; url() reads it back.
        img = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        img.createContext("/", x -> {
            boolean ok = !x.getRequestURI().getPath().equals("/bad");
            // The body is written even with 404, so only the status marks /bad as a failed
            // download.
            x.sendResponseHeaders(ok ? 200 : 404, PNG.length);
            x.getResponseBody().write(PNG);
            x.close();
        });
        img.start();
    }

    @After
    public void stopImages() {
        img.stop(0);
    }

    String url(String name) {
        return "http://localhost:" + img.getAddress().getPort() + "/" + name;
    }

    static File cached(String url) {
        return new File(CachePathUtil.getPath(url));
    }

    static JSONObject section(String img, String... urls) throws Exception {
        return new JSONObject().put("is_open", true).put("package_name", "com.x").put("img_url", img).put("img_urls", new JSONArray(asList(urls)));
    }

    @Test
    public void cleanAppConfigSavesSectionsAndReconcilesImages() throws Exception {
        oldUser();
        String a = url("a"), b = url("b"), bad = url("bad"), c = url("c");
        // keep is an image the new config still names, gone one it drops; both are listed as the
        // saved shortcut images.
        File keep = cached(a), gone = cached(url("old"));
        Files.write(keep.toPath(), PNG);
        Files.write(gone.toPath(), PNG);
        Prefs.saveAdSectionImages(TYPE_SHORTCUT, new JSONArray(asList(keep.getPath(), gone.getPath())).toString());
        JSONObject data = new JSONObject().put("shortcut", section(a, a, b, bad)).put("banner", section(c, c));
        ConfigServer s = new ConfigServer(0, Collections.singletonMap("getGuojiCleanAppDownload", "{\"errno\":0,\"data\":" + data + "}"));
        System.setProperty("config.server.url", s.getUrl());
        try {
            ConfigHelper.requestCleanAppDownloadConfig();
            // Images download in the background, so the test waits for both new files and the
            // down_fail event for the 404 URL.
            assertTrue(waitFor(() -> cached(b).exists() && cached(c).exists() && ShadowLog.getLogsForTag("EventTracker")
                    .stream().anyMatch(l -> l.msg.equals("RCMD_IMG_DOWNLOAD down_fail " + bad))));
            assertTrue(keep.exists());
            // An image no longer named is deleted, and a failed download leaves no file.
            assertFalse(gone.exists() || cached(bad).exists());
            assertEquals(a, loadAdItem(TYPE_SHORTCUT).imgUrl);
            assertEquals(c, loadAdItem(TYPE_BANNER).imgUrl);
            // After recordShortcutShown, the next config leaves the shortcut item on url a rather
            // than b.
            AdManager.getInstance().recordShortcutShown();
            data = new JSONObject().put("shortcut", section(b)).put("banner", section(url("d")).put("is_open", false));
            // A reply carrying only data still updates the sections: the banner becomes closed and
            // its cached image goes.
            new ConfigHelper.CleanAppDownloadConfigTask().onResult(true, new JSONObject().put("data", data));
            assertEquals(a, loadAdItem(TYPE_SHORTCUT).imgUrl);
            assertFalse(loadAdItem(TYPE_BANNER).isOpen || cached(c).exists());
            // The banner's saved image list still holds c's cache path although the file was
            // deleted.
            assertEquals(cached(c).getPath(), parseJsonArray(TYPE_BANNER).get(0));
        } finally {
            s.stop();
        }
    }

    @Test
    public void adUtilsReadSectionsAndFetchImagesOnDemand() throws Exception {
        AdItem it = loadAdItem(TYPE_SHORTCUT);
        // With no saved section the item is open with an empty image URL, and is not ready.
        assertTrue(it.isOpen && it.imgUrl.isEmpty() && !isShortcutAdReady(it));
        String u = url("s");
        Prefs.saveAdSectionConfig(TYPE_SHORTCUT, section(u).put("jump_url", "j").toString());
        it = loadAdItem(TYPE_SHORTCUT);
        assertEquals("com.x " + u + " j", it.packageName + " " + it.imgUrl + " " + it.jumpUrl);
        // An image not yet cached gives null and is not ready until the background fetch writes
        // it.
        assertNull(loadBitmap(u));
        assertFalse(isShortcutAdReady(it));
        assertTrue(waitFor(() -> isImageCached(u)));
        assertTrue(isShortcutAdReady(it) && isBannerAdReady(it));
        assertNotNull(loadBitmap(u));
        // The default package, a null item or a closed section each make the ready checks false.
        it.packageName = DEFAULT_AD_PACKAGE;
        assertFalse(isShortcutAdReady(it) || isBannerAdReady(it) || isShortcutAdReady(null));
        it.packageName = "com.x";
        it.isOpen = false;
        assertFalse(isShortcutAdReady(it) || isBannerAdReady(it));

        // With nothing saved the list is null; a plain path string comes back as a one-element
        // array, slashes escaped by org.json.
        assertNull(parseJsonArray(TYPE_BANNER));
        Prefs.saveAdSectionImages(TYPE_BANNER, "/p/x.png");
        assertEquals("[\"\\/p\\/x.png\"]", parseJsonArray(TYPE_BANNER).toString());
    }
}
