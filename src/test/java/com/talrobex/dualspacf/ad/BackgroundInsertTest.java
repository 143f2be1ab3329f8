/*
 * Drives the background insert with screen and power broadcasts sent to the application, after
 * feeding a config straight into the background-insert config task. Each test marks the user as
 * old, sets the source, show interval and ad-free days, then reads the show time in Prefs and the
 * EventTracker log. The 2.1 s sleep before some broadcasts keeps two checks from falling inside
 * the 2 s gap the helper's comment names.
 */
package com.talrobex.dualspacf.ad;

import static android.content.Intent.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import app.core.Prefs;

public class BackgroundInsertTest extends JobTestBase {
    static void config(String source, int interval, int adFreeDays) throws Exception {
        // Hands the task a success reply with errno 0 and is_show on. The interval is in minutes:
        // 120 still blocks a show made 90 minutes ago but lets one through after 121.
        new ConfigHelper.HoutaiChapingConfigTask().onResult(true, new JSONObject().put("errno", 0).put("data", new JSONObject()
                .put("is_show", true).put("source", source).put("show_interval", interval).put("new_user_avoid_time", adFreeDays)));
    }

    /** Sends a screen broadcast after the 2 s gap between two cross-promo checks. */
    static void screen(String action, boolean wait) throws Exception {
        if (wait) Thread.sleep(2100);
        app().sendBroadcast(new Intent(action));
        idleMs(100);
    }

    static void shownAgo(int minutes) {
        // Backdates the last show by the given minutes, so the interval check sees it as that old.
        Prefs.setBackgroundInsertShownTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes));
    }

    @Test
    public void screenBroadcastsLoadThenShowAppnextBackgroundInsert() throws Exception {
        oldUser();
        config("appnext", 60, 1);
        screen(ACTION_SCREEN_OFF, false);
        screen(ACTION_SCREEN_ON, false);
        // Screen off and screen on write no show time; the show only comes once the user is
        // present.
        assertEquals(0, Prefs.getBackgroundInsertShowTime());
        screen(ACTION_USER_PRESENT, true);
        assertTrue(Prefs.getBackgroundInsertShowTime() > 0);
        assertTrue(logs().contains("background_insert_appnext_main_insert_show"));
    }

    @Test
    public void otherSourcesShowThroughProxyOnlyWhenSwitchOpenAdFreeDaysOverAndIntervalPassed() throws Exception {
        oldUser();
        screen(ACTION_SCREEN_ON, false);
        // Forty ad-free days outlast the thirty-day-old first launch, so no background_insert
        // event is logged at all.
        config("admob", 120, 40);
        screen(ACTION_SCREEN_ON, true);
        assertFalse(logs().contains("background_insert"));
        config("facebook", 120, 1);
        shownAgo(90);
        screen(ACTION_POWER_CONNECTED, true);
        // The proxy finishes loading, but 90 minutes is under the 120-minute interval, so the done
        // event appears without a show.
        assertTrue(logs().contains("fb_main_insert_done___background_insert"));
        assertFalse(logs().contains("fb_main_insert_show___background_insert"));
        shownAgo(121);
        screen(ACTION_USER_PRESENT, true);
        assertTrue(logs().contains("fb_main_insert_show___background_insert"));
        // The show time was written within the last minute.
        assertTrue(System.currentTimeMillis() - Prefs.getBackgroundInsertShowTime() < 60000);
    }
}
