/*
 * Exercises the main insert served through FbProxyClient when the source is facebook, and its fall
 * back to the AdMob chain. proxyMode marks the user as old and feeds a facebook source into the
 * main insert config task. The first test clears the package and process maps and the client
 * singleton, so init must start from nothing before the done event appears. The second drives the
 * client's private ad listener directly with error codes and counts the calls to onNext.
 */
package com.talrobex.dualspacf.ad;

import static org.junit.Assert.*;

import com.lody.virtual.client.ad.IFbAdListener;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import app.core.Prefs;
import core.PackageManagerProxy;
import core.ProcessManager;

public class FbProxyClientTest extends JobTestBase {
    /**
     * Reaches a private field by reflection; the tests use it on singletons and on the client's
     * listener.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Main insert source mode 1 (the proxy), cooldown over. */
    static void proxyMode() throws Exception {
        oldUser();
        new ConfigHelper.ChapingConfigTask().onResult(true, new JSONObject("{errno:0,data:{is_show:true,source:facebook}}"));
    }

    static void showMainInsert() {
        AdManager.getInstance().showMainInsertAd(app());
        idleMs(100);
    }

    static boolean admobMainInsertLoaded() {
        return AdManager.getInstance().getOrCreateAd(AdConstants.AdUnitId.mainInsert, AdConstants.AdType.INSERT,
                AdManager.MODE_ALTERNATE, AdConstants.AdPlacement.mainInsert).isLoaded();
    }

    @Test
    public void initFromNothingInstallsBindsPreloadsAndShowsMainInsert() throws Exception {
        ((Map<?, ?>) field(PackageManagerProxy.class, "packages").get(PackageManagerProxy.getInstance())).clear();
        ((Map<?, ?>) field(ProcessManager.class, "processes").get(ProcessManager.getInstance())).clear();
        // Dropping the singleton makes getInstance build a new client instead of the one started
        // with the app.
        field(FbProxyClient.class, "instance").set(null, null);
        proxyMode();
        FbProxyClient.getInstance().init();
        assertTrue(waitFor(() -> logs().contains("fb_main_insert_done___main_insert")));
        // While the proxy holds the preload, the AdMob main insert stays unloaded.
        assertFalse(admobMainInsertLoaded());
        showMainInsert();
        assertTrue(Prefs.getMainInsertShowTime() > 0);
        assertEquals(1, Prefs.getAdShowCount());
        // Once an AdMob unit is loaded, the next show goes through MainInsertAdHandlerActivity and
        // the show count reaches 2.
        AdManager.getInstance().loadInsertAdFallback(app(), AdConstants.AdUnitId.mainInsert, AdConstants.AdPlacement.mainInsert, false);
        idle();
        showMainInsert();
        assertEquals(MainInsertAdHandlerActivity.class.getName(), started());
        assertEquals(2, Prefs.getAdShowCount());
    }

    @Test
    public void loadErrorsOtherThan7002AndUnreachableProxyFallBackToAdmob() throws Exception {
        int[] next = {0};
        AdManager.LoadCallback cb = new AdManager.LoadCallback() {
            public void onNext() { next[0]++; }
            public void onFinished() { }
        };
        FbProxyClient.getInstance().preloadInsert("k", "p", cb);
        IFbAdListener l = (IFbAdListener) field(FbProxyClient.class, "adListener").get(FbProxyClient.getInstance());
        // Error 7002 does not move the load chain on: onNext is still uncalled.
        l.onError("k", "p", 7002, "x");
        idle();
        assertEquals(0, next[0]);
        // Any other code, here 1001, calls onNext once.
        l.onError("k", "p", 1001, "x");
        idle();
        assertEquals(1, next[0]);
        field(FbProxyClient.class, "instance").set(null, null);
        proxyMode();
        // A new client that was never initialised gives no proxy, so preloading ends with the
        // AdMob unit loaded.
        AdManager.getInstance().preloadInsertAds(app());
        idle();
        assertTrue(admobMainInsertLoaded());
        showMainInsert();
        assertEquals(MainInsertAdHandlerActivity.class.getName(), started());
    }
}
