package com.talrobex.dualspacf.ad;

import static com.talrobex.dualspacf.ad.AdConstants.AdType.*;
import static com.talrobex.dualspacf.ad.AdManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appnext.banners.BannerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.talrobex.dualspacf.ad.AdConstants.*;
import com.talrobex.dualspacf.ad.ConfigHelper.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.core.Prefs;
import app.core.ServerModule;

/**
 * Checks how AdManager loads and shows each insert slot, the banner and native ads, by feeding
 * source configs straight into the config tasks. It then reads what follows: the activity started,
 * show times and counts in Prefs and EventTracker lines. AdUnitId names are looked up with
 * MODE_ALTERNATE and AdSlotKeys with MODE_SPLIT, and on() returns the cached loader for either.
 * run builds the started handler activity, so the ad it names is actually shown.
 */
public class InsertShowTest extends AdTestBase {
    static AdManager am() { return AdManager.getInstance(); }

    /**
     * Interval 0 removes the wait between shows, so a slot can show again once its show time is
     * reset to 0.
     */
    static void src(ServerModule t, String s) throws Exception {
        t.onResult(true, new JSONObject("{errno:0,data:{is_show:true,source:'" + s + "',show_interval:0,ad_id:'',facebook_ad_id:''}}"));
    }

    static long tracked(String s) {
        return ShadowLog.getLogsForTag("EventTracker").stream().filter(i -> i.msg.contains(s)).count();
    }

    /**
     * Checks the intent targets the handler and carries the unit id in EXTRA_AD_UNIT_ID, then runs
     * the activity through setup.
     */
    static void run(Class<? extends Activity> c, String unit) {
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(unit, i.getStringExtra(InsertAdHandlerActivity.EXTRA_AD_UNIT_ID));
        Robolectric.buildActivity(c, i).setup();
        idle();
    }

    @Test
    public void preloadLoadsEachSourceChainAfterNewUserWindow() throws Exception {
        src(new ChapingConfigTask(), "admob");
        src(new HfzjmChapingConfigTask(), "appnext");
        src(new KaipingConfigTask(), "facebook");
        src(new ShortcutChapingConfigTask(), "appnext");
        String fb = FbAdUnitId.vappSplashInsert;
        try {
            // Blanked only for these preloads; the finally block puts the id back so other tests
            // see it.
            FbAdUnitId.vappSplashInsert = "";
            am().preloadInsertAds(app());
            idle();
            // Before oldUser the new-user window is open, so preloading loads nothing.
            assertFalse(on(AdUnitId.mainInsert, MODE_ALTERNATE).isLoaded());
            oldUser();
            am().preloadInsertAds(app());
            am().preloadBackgroundAds(app());
            idle();
        } finally {
            FbAdUnitId.vappSplashInsert = fb;
        }
        // After the window each AdMob unit in the list is loaded.
        for (String u : new String[]{AdUnitId.mainInsert, AdUnitId.mainInsert2, AdUnitId.mainInsert3, AdUnitId.vappSplashInsert}) {
            assertTrue(u, on(u, MODE_ALTERNATE).isLoaded());
        }
        // Slots set to appnext get a loaded AppnextAd in split mode, while their AdMob units stay
        // unloaded.
        for (String k : new String[]{AdSlotKeys.resumeInsert, AdSlotKeys.shortcutExit}) {
            assertTrue(k, on(k, MODE_SPLIT) instanceof AppnextAd && on(k, MODE_SPLIT).isLoaded());
        }
        assertFalse(on(AdUnitId.resumeInsert, MODE_ALTERNATE).isLoaded());
        assertFalse(on(AdUnitId.shortcutExit, MODE_ALTERNATE).isLoaded());
    }

    @Test
    public void mainInsertShowsFirstLoadedSourceOfEachChain() throws Exception {
        // Only mainInsert3 is loaded, so the show reaches it down the chain and counts as the
        // first show.
        am().loadInsertAdFallback(app(), AdUnitId.mainInsert3, AdPlacement.mainInsert, false);
        idle();
        am().showMainInsertAd(app());
        run(MainInsertAdHandlerActivity.class, AdUnitId.mainInsert3);
        assertTrue(Prefs.getMainInsertShowTime() > 0);
        assertEquals(1, Prefs.getAdShowCount());

        // With the source now appnext, a loaded AdMob unit is still shown through the handler;
        // after that, a loaded Appnext slot shows without starting any activity but still writes
        // the time, making three shows.
        src(new ChapingConfigTask(), "appnext");
        // Resetting the show time to 0 lets the next show pass the interval.
        Prefs.setMainInsertShownTime(0);
        am().loadInsertAdFallback(app(), AdUnitId.mainInsert, AdPlacement.mainInsert, false);
        idle();
        am().showMainInsertAd(app());
        run(MainInsertAdHandlerActivity.class, AdUnitId.mainInsert);
        assertTrue(Prefs.getMainInsertShowTime() > 0);
        Prefs.setMainInsertShownTime(0);
        am().loadInsertAd(app(), AdSlotKeys.mainInsert, AdPlacement.mainInsert, false);
        idle();
        am().showMainInsertAd(app());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(Prefs.getMainInsertShowTime() > 0);
        assertEquals(3, Prefs.getAdShowCount());

        src(new ChapingConfigTask(), "facebook");
        String fb = FbAdUnitId.mainInsert;
        try {
            // An id that never loaded makes the facebook path fail; after 10 ms of looper time the
            // show falls back to the loaded mainInsert3, the fourth show.
            FbAdUnitId.mainInsert = "unloaded" + System.nanoTime();
            am().showMainInsertAd(app());
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        } finally {
            FbAdUnitId.mainInsert = fb;
        }
        run(MainInsertAdHandlerActivity.class, AdUnitId.mainInsert3);
        assertEquals(4, Prefs.getAdShowCount());
    }

    @Test
    public void exitInsertFalseOnlyWhenResumeGateFails() throws Exception {
        // A new user fails the resume gate; once old, the call returns true even with nothing
        // loaded, and writes no show time.
        assertFalse(am().showExitInsertAd(app()));
        oldUser();
        assertTrue(am().showExitInsertAd(app()));
        assertEquals(0, Prefs.getResumeInsertShowTime());
        am().loadInsertAdFallback(app(), AdUnitId.resumeInsert, AdPlacement.resumeInsert, false);
        idle();
        assertTrue(am().showExitInsertAd(app()));
        assertTrue(Prefs.getResumeInsertShowTime() > 0);
        // Right after a show the gate fails again.
        assertFalse(am().showExitInsertAd(app()));

        src(new HfzjmChapingConfigTask(), "appnext");
        // Clearing the last insert time lets the gate pass for the Appnext show.
        Prefs.setLastInsertShowTime(0);
        am().loadInsertAd(app(), AdSlotKeys.resumeInsert, AdPlacement.resumeInsert, false);
        idle();
        assertTrue(am().showExitInsertAd(app()));
        idle();
        // The admob event comes from the earlier show; each event is logged exactly once.
        assertEquals(1, tracked("resume_insert_appnext_main_insert_show " + AdSlotKeys.resumeInsert));
        assertEquals(1, tracked("resume_insert_admob_main_insert_show"));
    }

    @Test
    public void vappSplashShowsLoadedAdmobUnitThroughHandler() throws Exception {
        am().loadInsertAdFallback(app(), AdUnitId.vappSplashInsert, AdPlacement.vappSplashInsert, false);
        idle();
        // Nothing starts until the user is old, even with the unit loaded.
        am().showVappSplashInsertAd(app());
        assertNull(shadowOf(app()).getNextStartedActivity());
        oldUser();
        am().showVappSplashInsertAd(app());
        run(InsertAdHandlerActivity.class, AdUnitId.vappSplashInsert);
        // A splash show writes the last ad time.
        assertTrue(Prefs.getLastAdTime() > 0);

        src(new KaipingConfigTask(), "appnext");
        Prefs.setLastInsertShowTime(0);
        am().loadInsertAd(app(), AdSlotKeys.vappSplashInsert, AdPlacement.vappSplashInsert, false);
        idle();
        am().showVappSplashInsertAd(app());
        // The Appnext splash starts no activity; its show event is logged once the looper runs.
        assertNull(shadowOf(app()).getNextStartedActivity());
        idle();
        assertEquals(1, tracked("vapp_splash_insert_appnext_main_insert_show"));
    }

    @Test
    public void bannerFollowsSourceAndFillsView() throws Exception {
        AdView v = new AdView(app());
        // With no banner config the loader is AdmobAd; after the appnext config the same call
        // gives AppnextAd, and each fills its view with one child.
        AdLoader b = am().getBannerAd();
        assertTrue(b instanceof AdmobAd);
        b.showBanner(v, app());
        idle();
        assertEquals(1, v.getChildCount());
        src(new BannerConfigTask(), "appnext");
        BannerView bv = new BannerView(app(), AdSlotKeys.banner);
        b = am().getBannerAd();
        assertTrue(b instanceof AppnextAd);
        b.showBanner(bv, app());
        idle();
        assertEquals(1, bv.getChildCount());
    }

    @Test
    public void nativeAdsFillViewAndCallBack() throws Exception {
        int[] shown = {0};
        ShowCallback cb = new ShowCallback() {
            public void onShow() { shown[0]++; }
            public void onClosed() { }
        };
        UnifiedNativeAdView v = new UnifiedNativeAdView(app());
        // Nothing loaded: the view stays empty and onShow is not called.
        am().showMainNativeAd(app(), v, cb);
        idle();
        assertEquals(0, v.getChildCount());
        am().loadNativeAd(app(), AdUnitId.mainBanner, AdPlacement.mainBanner, true);
        idle();
        am().showMainNativeAd(app(), v, cb);
        // After loading mainBanner, the show calls onShow at once and fills the view.
        assertEquals(1, shown[0]);
        assertEquals(1, v.getChildCount());

        v = new UnifiedNativeAdView(app());
        // For a new user showNativeAd calls nothing even after idle; once old, the show completes
        // after the looper runs.
        am().showNativeAd(app(), v, cb);
        idle();
        assertEquals(1, shown[0]);
        oldUser();
        am().showNativeAd(app(), v, cb);
        idle();
        assertEquals(2, shown[0]);
        assertEquals(1, v.getChildCount());
        am().loadNativeAd(app(), AdUnitId.nativeAd3, AdPlacement.nativeAd, true);
        idle();
        // With nativeAd3 loaded, onShow is called at once, and running the looper adds no second
        // call.
        am().showNativeAd(app(), v, cb);
        assertEquals(3, shown[0]);
        idle();
        assertEquals(3, shown[0]);
    }
}
