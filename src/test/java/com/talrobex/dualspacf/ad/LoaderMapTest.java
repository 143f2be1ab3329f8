/*
 * Checks loaders and AdManager's lookups. An Appnext and an AdMob loader each load, show and
 * reload, and a failed load falls back to the other network only when asked. The Mintegral app
 * wall follows its config, and placements map to slot keys, unit ids and show records. age reaches
 * the private cachedAd holder of a loader by reflection and backdates its loadTime.
 */
package com.talrobex.dualspacf.ad;

import static com.talrobex.dualspacf.ad.AdConstants.AdType.INSERT;
import static com.talrobex.dualspacf.ad.AdManager.*;
import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;

import com.talrobex.dualspacf.ad.AdConstants.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import app.core.Prefs;

public class LoaderMapTest extends AdTestBase {
    static void age(AdLoader l, int minutes) throws Exception {
        Field f = l.getClass().getDeclaredField("cachedAd");
        f.setAccessible(true);
        Object h = f.get(l);
        Field t = h.getClass().getDeclaredField("loadTime");
        t.setAccessible(true);
        // minutes * 60000L is done in long; 59 minutes gives 3,540,000 ms back from now.
        t.setLong(h, System.currentTimeMillis() - minutes * 60000L);
    }

    static long inits() {
        // Counts SDK init lines, so the test can tell whether init ran again.
        return ShadowLog.getLogsForTag("MIntegralSDK").stream().filter(i -> i.msg.startsWith("init")).count();
    }

    @Test
    public void loadersPreloadKeepCacheAnHourShowAndReload() throws Exception {
        for (AdLoader l : new AdLoader[]{new AppnextAd(INSERT, AdSlotKeys.resumeInsert, AdPlacement.resumeInsert),
                new AdmobAd(INSERT, AdUnitId.resumeInsert, AdPlacement.resumeInsert)}) {
            Prefs.setResumeInsertShownTime(0);
            // Nothing loaded yet: the show fails and no time is written.
            assertFalse(l.showInsertAd(app(), true));
            l.loadInsert(app(), false);
            idle();
            // A show with true writes the show time at once; after idle the loader is loaded
            // again.
            assertTrue(l.showInsertAd(app(), true));
            assertTrue(Prefs.getResumeInsertShowTime() > 0);
            idle();
            assertTrue(l.isLoaded());
            // At 59 minutes the cached ad still counts as loaded.
            age(l, 59);
            assertTrue(l.isLoaded());
            age(l, 61);
            assertFalse(l.showInsertAd(app(), true));
            Prefs.setResumeInsertShownTime(0);
            // With false the call returns true but writes no time; the time appears only after the
            // looper runs, and the loader stays loaded.
            assertTrue(l.showInsertAd(app(), false));
            assertEquals(0, Prefs.getResumeInsertShowTime());
            idle();
            assertTrue(Prefs.getResumeInsertShowTime() > 0);
            assertTrue(l.isLoaded());
        }
    }

    @Test
    public void failedPreloadFallsBackToOtherNetworkOnlyWhenAsked() {
        // An empty slot key makes the load fail; with fallback false nothing else loads, with true
        // the AdMob resumeInsert unit does.
        AppnextAd a = new AppnextAd(INSERT, "", AdPlacement.resumeInsert);
        a.loadInsert(app(), false);
        idle();
        assertFalse(on(AdUnitId.resumeInsert, MODE_ALTERNATE).isLoaded());
        a.loadInsert(app(), true);
        idle();
        assertFalse(a.isLoaded());
        AdLoader f = on(AdUnitId.resumeInsert, MODE_ALTERNATE);
        assertTrue(f instanceof AdmobAd && f.isLoaded());

        // The reverse: a failed AdMob load asked to fall back loads the Appnext slot for the same
        // placement in split mode.
        new AdmobAd(INSERT, "", AdPlacement.mainInsert).loadInsert(app(), true);
        idle();
        f = on(AdSlotKeys.mainInsert, MODE_SPLIT);
        assertTrue(f instanceof AppnextAd && f.isLoaded());
    }

    @Test
    public void appWallStartsWithConfigAndOpensPreloadedUnit() throws Exception {
        MintegralAdManager w = MintegralAdManager.getInstance();
        // On at startup: its init logs the app id and, once ready, the preloaded wall unit.
        assertTrue(w.isEnabled());
        assertTrue(log("MIntegralSDK").contains("appId=" + MintegralAdManager.APP_ID));
        assertTrue(waitFor(() -> log("MIntegralSDK").contains("unit_id=" + MintegralAdManager.WALL_UNIT_ID)));
        w.showWall(app());
        assertTrue(log("MtgWallHandler").contains("startWall unit " + MintegralAdManager.WALL_UNIT_ID));

        ConfigHelper.AppWallConfigTask t = new ConfigHelper.AppWallConfigTask();
        // is_show false turns the wall off, and AdSdkManager init then logs no new Mintegral init;
        // turning it back on makes init run once more.
        t.onResult(true, new JSONObject("{errno:0,data:{is_show:false}}"));
        assertFalse(w.isEnabled());
        long n = inits();
        AdSdkManager.getInstance().init(app());
        assertEquals(n, inits());
        t.onResult(true, new JSONObject("{errno:0,data:{is_show:true}}"));
        AdSdkManager.getInstance().init(app());
        assertEquals(n + 1, inits());
    }

    @Test
    public void placementMapsAndShowRecords() {
        AdManager m = AdManager.getInstance();
        List<String> p = asList(AdPlacement.banner, AdPlacement.mainInsert, AdPlacement.resumeInsert, AdPlacement.vappSplashInsert,
                AdPlacement.nativeAd, AdPlacement.backgroundInsert, AdPlacement.mainBanner, AdPlacement.shortcutExit, "x", null);
        // Native and main-banner placements, unknown names and null have no slot key and give
        // null.
        assertEquals(asList(AdSlotKeys.banner, AdSlotKeys.mainInsert, AdSlotKeys.resumeInsert, AdSlotKeys.vappSplashInsert,
                null, AdSlotKeys.backgroundInsert, null, AdSlotKeys.shortcutExit, null, null), p.stream().map(m::getAdIdForPlacement).collect(toList()));
        String old = AdUnitId.mainInsert;
        try {
            // applyAdId writes into the static AdUnitId.mainInsert, so the old value is put back
            // in finally.
            AdManager.applyAdId("ads_id_main_insert", "applied");
            // Only the unknown name and null map to no unit id.
            assertEquals(asList(AdUnitId.banner, "applied", AdUnitId.resumeInsert, AdUnitId.vappSplashInsert, AdUnitId.nativeAd,
                    AdUnitId.backgroundInsert, AdUnitId.mainBanner, AdUnitId.shortcutExit, null, null), p.stream().map(m::getAdUnitIdForPlacement).collect(toList()));
        } finally {
            AdUnitId.mainInsert = old;
        }

        // A background-insert show writes its own time but not the last ad time, while a
        // shortcut-exit show writes both; neither touches the main or resume times.
        new AdmobAd(INSERT, "b", AdPlacement.backgroundInsert).updateShowRecord();
        assertTrue(Prefs.getBackgroundInsertShowTime() > 0);
        assertEquals(0, Prefs.getLastAdTime());
        new AppnextAd(INSERT, "s", AdPlacement.shortcutExit).updateShowRecord();
        assertTrue(Prefs.getShortcutExitInsertShowTime() > 0);
        assertTrue(Prefs.getLastAdTime() > 0);
        assertEquals(0, Prefs.getMainInsertShowTime() + Prefs.getResumeInsertShowTime());
    }
}
