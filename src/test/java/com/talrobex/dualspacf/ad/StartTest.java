package com.talrobex.dualspacf.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.core.Prefs;
import configserver.ConfigServer;
import org.junit.*;

public class StartTest extends AdTestBase {
    static ConfigServer server;

    @BeforeClass
    public static void restartTimer() throws Exception {
        // The README's start run points config.server.url at a stand-in it started itself.
        if (System.getProperty("config.server.url") == null) {
            server = ConfigServer.start(0, "stubs/configserver/replies.json");
            System.setProperty("config.server.url", server.getUrl());
        }
        if (ConfigHelper.timer != null) ConfigHelper.timer.cancel();
        ConfigHelper.timer = null;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void onCreateInitsAdsRegistersReceiversAndFetchesConfig() throws Exception {
        assertTrue(AdManager.getInstance().isInitialized());
        for (String a : asList(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT,
                "com.talrobex.dualspacf.app.RESUME_ACTIVITY", "com.talrobex.dualspacf.app.FINISH_ACTIVITY")) {
            String cls = a.endsWith("ACTIVITY") ? "VappStateReceiver" : "BgInsertAdReceiver";
            assertTrue(a, shadowOf(app()).getReceiversForIntent(new Intent(a)).stream()
                    .anyMatch(r -> r.getClass().getSimpleName().equals(cls)));
        }
        // app wall: last module of the batch, stored from the stand-in's reply
        assertTrue(waitFor(() -> !Prefs.isMintegralEnabled(true)));
    }
}
