package com.talrobex.dualspacf.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talrobex.dualspacf.ui.activity.FiveStarActivity;
import com.talrobex.dualspacf.ui.activity.ShortCutInsertCleanRecommendActivity;

import org.junit.Test;

import java.util.Collections;

import app.core.Prefs;

public class VappStateReceiverTest extends JobTestBase {
    static final String SHORTCUT = ShortCutInsertCleanRecommendActivity.class.getName();

    static String send(String action, String pkg) {
        app().sendBroadcast(new Intent("com.talrobex.dualspacf.app." + action).putExtra("resume_activity_pkg_name", pkg));
        idleMs(1000);
        return started();
    }

    static void top(String cls) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName("p", cls);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
    }

    @Test
    public void resumeOfArmedPackageShowsSplashInsertInSingleModeAndHouseInsertInMulti() throws Exception {
        oldUser();
        item("shortcut", "j");
        AdManager m = AdManager.getInstance();
        m.preloadInsertAds(app());
        idle();
        m.setResumeSource("com.v", AdManager.LOAD_MODE_SINGLE);
        assertEquals(InsertAdHandlerActivity.class.getName(), send("RESUME_ACTIVITY", "com.v"));
        m.setResumeSource("com.v", AdManager.LOAD_MODE_MULTI);
        assertNull(send("RESUME_ACTIVITY", "com.w"));
        assertNull(send("RESUME_ACTIVITY", "com.v"));
        m.setResumeSource("com.v", AdManager.LOAD_MODE_MULTI);
        assertEquals(SHORTCUT, send("RESUME_ACTIVITY", "com.v"));
    }

    @Test
    public void finishToLauncherShowsFiveStarWhenDueElseHouseInsertOncePerFiveSeconds() throws Exception {
        oldUser();
        item("shortcut", "j");
        AdManager m = AdManager.getInstance();
        m.preloadInsertAds(app());
        top("com.android.launcher3.Launcher");
        assertEquals(FiveStarActivity.class.getName(), send("FINISH_ACTIVITY", null));
        assertNull(send("FINISH_ACTIVITY", null));
        idleMs(5000);
        top("com.x.MainActivity");
        assertNull(send("FINISH_ACTIVITY", null));
        top("com.android.launcher3.Launcher");
        assertEquals(SHORTCUT, send("FINISH_ACTIVITY", null));
        idleMs(5000);
        m.setResumeSource(null, AdManager.LOAD_MODE_SINGLE);
        send("FINISH_ACTIVITY", null);
        assertEquals(0, Prefs.getResumeInsertShowTime());
        AdManager.sAdsEnabled = true;
        send("FINISH_ACTIVITY", null);
        assertTrue(Prefs.getResumeInsertShowTime() > 0);
    }
}
