/*
 * Tests the ad config path: fetching from a local stub server, storing values and ad unit ids in
 * preferences, and reloading saved ids. It also tests how config replies, user age, recorded shows
 * and VIP status open or close the insert and cross-promo gates. Before each test, every public
 * static id field of AdUnitId and FbAdUnitId is set to "x" through reflection, and it is restored
 * afterwards.
 */
package com.talrobex.dualspacf.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import app.core.*;
import com.talrobex.dualspacf.ad.AdConstants.*;
import com.talrobex.dualspacf.ad.ConfigHelper.*;
import com.talrobex.dualspacf.util.pref.PrefUtil;
import configserver.ConfigServer;
import java.lang.reflect.Field;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.robolectric.shadows.ShadowLog;

public class AdConfigTest extends AdTestBase {
    /**
     * ids and setIds both walk this single list, so a saved list restores field by field at the
     * same index.
     */
    static final List<Field> IDS = new ArrayList<>(asList(AdUnitId.class.getFields()));
    /**
     * setIds reads only the first IDS.size() entries, so this list must be at least as long as the
     * number of id fields.
     */
    static final List<String> X = Collections.nCopies(20, "x");
    List<Object> kept;

    static {
        IDS.addAll(asList(FbAdUnitId.class.getFields()));
    }

    static List<Object> ids() throws Exception {
        List<Object> v = new ArrayList<>();
        for (Field f : IDS) v.add(f.get(null));
        return v;
    }

    static void setIds(List<?> v) throws Exception {
        for (int i = 0; i < IDS.size(); i++) IDS.get(i).set(null, v.get(i));
    }

    static List<String> serverIds() {
        return asList(AdUnitId.appId, AdUnitId.mainBanner, AdUnitId.mainInsert, AdUnitId.resumeInsert, AdUnitId.vappSplashInsert,
                AdUnitId.backgroundInsert, AdUnitId.shortcutExit, FbAdUnitId.mainInsert, FbAdUnitId.resumeInsert,
                FbAdUnitId.vappSplashInsert, FbAdUnitId.backgroundInsert, FbAdUnitId.shortcutInsert);
    }

    @BeforeClass
    public static void noStrayTimer() {
        if (ConfigHelper.timer == null) ConfigHelper.timer = new Timer(true);
    }

    @Before
    public void blankIds() throws Exception {
        // The real ids are kept before blanking, so restoreIds can put them back even when a test
        // fails.
        kept = ids();
        setIds(X);
    }

    @After
    public void restoreIds() throws Exception {
        setIds(kept);
    }

    @Test
    public void serviceConfigStoresEveryModuleOnceAndThrottles() throws Exception {
        Prefs.setAppWallShow(true);
        // The stub's URL reaches the config code through the config.server.url system property.
        ConfigServer s = ConfigServer.start(0, "stubs/configserver/replies.json");
        System.setProperty("config.server.url", s.getUrl());
        try {
            ConfigHelper.requestServiceConfig();
            assertTrue(waitFor(() -> !Prefs.isMintegralEnabled(true)));
            assertEquals(1, s.getRequestCount());
            // Each getter gets a default of 0, so a nonzero value shows that the reply was stored.
            assertArrayEquals(new int[] {2, 60, 1, 30, 3, 24, 60, 24, 3, 60}, new int[] {Prefs.getBannerAdSource(0),
                    Prefs.getMainInsertIntervalMinutes(0), Prefs.getResumeInsertAdSource(0), Prefs.getVappSplashInsertIntervalMinutes(0),
                    Prefs.getBackgroundInsertAdSource(0), Prefs.getAdFreeDays(0), Prefs.getShortcutExitInsertIntervalMinutes(0),
                    Prefs.getNewUserAdFreeMinutes(0), Prefs.getVoteDays(0), Prefs.getAdIntervalMinutes()});
            List<String> server = asList("APP", "BANNER", "MAIN_INSERT", "RESUME_INSERT", "VAPP_SPLASH_INSERT", "BACKGROUND_INSERT",
                    "SHORTCUT_EXIT", "FB_MAIN_INSERT", "FB_RESUME_INSERT", "FB_VAPP_SPLASH_INSERT", "FB_BACKGROUND_INSERT", "FB_SHORTCUT_EXIT");
            // Builds the expected id values: FB names get SERVER_ plus the name plus _ID, others
            // get SERVER_ADMOB_; for example, BANNER becomes SERVER_ADMOB_BANNER_ID and
            // FB_MAIN_INSERT becomes SERVER_FB_MAIN_INSERT_ID.
            server.replaceAll(n -> "SERVER_" + (n.startsWith("FB") ? "" : "ADMOB_") + n + "_ID");
            assertEquals(server, serverIds());
            // The fields are blanked again, so the next check proves the ids come back from saved
            // preferences.
            setIds(X);
            AdManager.loadSavedAdIds();
            assertEquals(server, serverIds());

            ConfigHelper.requestServiceConfig();
            // A second request must not reach the stub; the sleep gives any stray request time to
            // arrive before the count is checked.
            Thread.sleep(500);
            assertEquals(1, s.getRequestCount());
        } finally {
            s.stop();
        }
    }

    @Test
    public void unreachableServerWritesNothing() throws Exception {
        // A server stopped right away yields a URL that nothing answers.
        ConfigServer s = new ConfigServer(0, Collections.emptyMap());
        s.stop();
        System.setProperty("config.server.url", s.getUrl());
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(app()).getAll();
        ConfigHelper.requestServiceConfig();
        assertTrue(waitFor(() -> !ShadowLog.getLogsForTag("ServerClient").isEmpty()));
        Thread.sleep(300);
        assertEquals(prefs, PreferenceManager.getDefaultSharedPreferences(app()).getAll());
    }

    @Test
    public void savedAdIdAppliesOnLoadEmptyAndUnknownIgnored() throws Exception {
        AdManager.saveAdId("ads_id_main_insert", "A1");
        AdUnitId.mainInsert = "x";
        AdManager.loadSavedAdIds();
        assertEquals("A1", AdUnitId.mainInsert);
        List<Object> before = ids();
        // An empty id is stored but not applied, and an unknown key changes no field, so all ids
        // stay as they were after the first load.
        AdManager.saveAdId("ads_id_main_insert", "");
        AdManager.saveAdId("ads_id_unknown", "B");
        AdManager.loadSavedAdIds();
        assertEquals("", PrefUtil.getString("ads_id_main_insert", null));
        assertEquals(before, ids());
    }

    static void reply(ServerModule task, String data) throws Exception {
        task.onResult(true, new JSONObject("{errno:0,data:" + data + "}"));
    }

    static AdManager fresh() throws Exception {
        // Clears AdManager's private static instance by reflection, so the next getInstance builds
        // a new manager.
        Field f = AdManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return AdManager.getInstance();
    }

    // main, background, vapp splash, resume, shortcut, exit
    static String gates(AdManager m) {
        String s = "";
        for (boolean b : new boolean[] {m.canShowMainInsert(), m.canShowBackgroundInsert(), m.canShowVappSplashInsert(),
                m.canShowResumeInsert(), m.canShowShortcutInsert(), m.canShowExitInsert()}) s += b ? 1 : 0;
        return s;
    }

    @Test
    public void repliesUserAgeShowsAndVipOpenAndCloseGates() throws Exception {
        AdManager m = AdManager.getInstance();
        oldUser();
        assertEquals("111111", gates(m));
        reply(new GlobalConfigTask(), "{new_user_guanggao_pingbi:86400}");
        assertEquals("000000", gates(m));
        reply(new GlobalConfigTask(), "{new_user_guanggao_pingbi:0}");

        ServerModule[] t = {new ChapingConfigTask(), new HfzjmChapingConfigTask(), new KaipingConfigTask(), new ShortcutChapingConfigTask()};
        // Setting is_show false on each task in turn closes exactly one gate: the third, fourth,
        // fifth and sixth digit. Each gate is reopened with show_interval 5 before the next task.
        String[] closed = {"110111", "111011", "111101", "111110"};
        for (int i = 0; i < 4; i++) {
            reply(t[i], "{is_show:false}");
            assertEquals(closed[i], gates(m));
            reply(t[i], "{is_show:true,show_interval:5}");
        }
        // While interval 5 is in force, the main show closes the third digit, and the resume and
        // shortcut shows close the fourth and sixth.
        m.recordMainInsertShown();
        assertEquals("110111", gates(m));
        m.recordResumeInsertShown();
        m.recordShortcutShown();
        assertEquals("110010", gates(m));
        for (ServerModule x : t) reply(x, "{is_show:true,show_interval:0}");
        assertEquals("111111", gates(m));

        // A global insert interval with a last insert show just now closes the last four gates and
        // leaves the first two open.
        reply(new GlobalConfigTask(), "{insert_ad_intervals:5}");
        Prefs.setLastInsertShowTime(System.currentTimeMillis());
        assertEquals("110000", gates(m));
        Prefs.setLastInsertShowTime(0);
        VipManager.getInstance().isVip = true;
        assertEquals("000000", gates(m));
    }

    @Test
    public void crossPromoWaitsAdFreeDaysSwitchIntervalAndTwoSeconds() throws Exception {
        oldUser();
        AdManager m = AdManager.getInstance();
        assertFalse(m.shouldShowCrossPromo());
        HoutaiChapingConfigTask bg = new HoutaiChapingConfigTask();
        reply(bg, "{is_show:true,new_user_avoid_time:1}");
        assertFalse(m.shouldShowCrossPromo());
        // Sleeps just over two seconds; after that, the same manager allows cross-promo.
        Thread.sleep(2100);
        assertTrue(m.shouldShowCrossPromo());
        VipManager.getInstance().isVip = true;
        assertFalse(fresh().shouldShowCrossPromo());
        VipManager.getInstance().isVip = false;
        reply(bg, "{is_show:true,new_user_avoid_time:40}");
        assertFalse(fresh().shouldShowCrossPromo());
        reply(bg, "{is_show:true,new_user_avoid_time:1,show_interval:5}");
        fresh().recordBackgroundInsertShown();
        // getInstance returns the manager that fresh() has just built, so only the recorded
        // background show with interval 5 keeps cross-promo off.
        assertFalse(AdManager.getInstance().shouldShowCrossPromo());
    }
}
