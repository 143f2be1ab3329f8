package com.talrobex.dualspacf.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrobex.dualspacf.R;
import com.talrobex.dualspacf.ui.activity.ShortCutInsertCleanRecommendActivity;
import com.talrobex.framework.utils.ScreenUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.core.Prefs;

public class HouseInsertTest extends JobTestBase {
    /** Shows the screen of the started intent, checks its image, clicks it: the opened URL. */
    static String clickScreen(Intent i) {
        assertEquals(ShortCutInsertCleanRecommendActivity.class.getName(), i.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its image is bound before
        // it is read.
        Activity a = Robolectric.buildActivity(ShortCutInsertCleanRecommendActivity.class, i).setup().get();
        ImageView iv = a.findViewById(R.id.iv_bg);
        assertNotNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
        ((View) iv.getParent()).performClick();
        assertTrue(a.isFinishing());
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void shortcutInsertShowsCachedImageAndClickOpensJumpUrl() throws Exception {
        oldUser();
        item("shortcut", "https://jump.test/x");
        AdManager.getInstance().showShortcutInsertAd(app(), false);
        assertEquals("https://jump.test/x", clickScreen(shadowOf(app()).getNextStartedActivity()));
    }

    @Test
    public void shortcutInsertNeedsCachedImageShowsOncePerIntervalAndFallsBackToStorePage() throws Exception {
        oldUser();
        AdManager m = AdManager.getInstance();
        Prefs.saveAdSectionConfig("shortcut", "{\"package_name\":\"com.rec\"}");
        // A section with no cached image starts nothing.
        m.showShortcutInsertAd(app(), true);
        assertNull(started());
        item("shortcut", null);
        m.showShortcutInsertAd(app(), true);
        Intent i = shadowOf(app()).getNextStartedActivity();
        // A second call right after a show starts nothing, though the image is cached.
        m.showShortcutInsertAd(app(), true);
        assertNull(started());
        assertEquals("market://details?id=com.rec", clickScreen(i));
    }

    @Test
    public void easyCleanBannerAddsCachedImageOnceAndClickOpensStore() throws Exception {
        AdUtils.AdItem it = item("banner", null);
        FrameLayout p = new FrameLayout(app());
        AdManager.getInstance().showEasyCleanBanner(app(), p, 300, it);
        // Showing the same item twice into one parent adds the view only once.
        AdManager.getInstance().showEasyCleanBanner(app(), p, 300, it);
        assertEquals(1, p.getChildCount());
        ImageView iv = p.findViewById(R.id.iv_bg);
        // The bitmap is scaled to the screen width, while the cached image is 4 pixels wide.
        assertEquals(ScreenUtil.getScreenWidth(app()), ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        p.getChildAt(0).performClick();
        assertEquals("market://details?id=com.rec", shadowOf(app()).getNextStartedActivity().getDataString());
        FrameLayout q = new FrameLayout(app());
        q.setVisibility(View.GONE);
        // With no image URL nothing is added, but the parent is still made visible.
        it.imgUrl = "";
        AdManager.getInstance().showEasyCleanBanner(app(), q, 300, it);
        assertEquals(View.VISIBLE, q.getVisibility());
        assertEquals(0, q.getChildCount());
    }
}
