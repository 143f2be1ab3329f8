package com.talrobex.dualspacf.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.talrobex.dualspacf.application.SuperBoostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.core.VipManager;

/**
 * Robolectric creates SuperBoostApplication from the manifest before each test. Singletons live
 * on across tests, so each test ends by dropping AdManager's instance and the flags it may set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

    /** Lets FbProxyClient.init (started by onCreate) finish and run the preload it posts. */
    @Before
    public void settleStart() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        idle();
    }

    @After
    public void resetSingletons() throws Exception {
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VipManager.getInstance().isVip = false;
        AdManager.sAdsEnabled = false;
        System.clearProperty("config.server.url");
    }

    static SuperBoostApplication app() {
        return SuperBoostApplication.getApp();
    }

    /** A first launch long enough ago that the new-user window and ad-free days are over. */
    static void oldUser() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)).commit();
    }

    /** The cached insert loader of the unit id in the load mode. */
    static AdLoader on(String id, int mode) {
        return AdManager.getInstance().getOrCreateAd(id, AdConstants.AdType.INSERT, mode, "");
    }

    /** The messages logged under the tag, one a line. */
    static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
            idle();
        }
        return condition.call();
    }
}
