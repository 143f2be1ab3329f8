/*
 * Starts a layoutless activity that carries a placement and ad unit id in its intent. On create,
 * it asks AdManager for that unit's interstitial and shows it with this activity as host.
 * Subclasses reuse the protected start overload with their own class.
 */
package com.talrobex.dualspacf.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrobex.dualspacf.application.SuperBoostApplication;

/**
 * Shows the loaded AdMob interstitial of the given unit and finishes. No layout.
 */
public class InsertAdHandlerActivity extends Activity {
    protected static final String EXTRA_PLACEMENT = "placement";
    protected static final String EXTRA_AD_UNIT_ID = "ad_unit_id";

    public static void start(String placement, String adUnitId) {
        start(InsertAdHandlerActivity.class, placement, adUnitId);
    }

    /**
     * Starts from the application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is
     * needed.
     */
    protected static void start(Class<? extends Activity> activityClass, String placement, String adUnitId) {
        Context context = SuperBoostApplication.getContext();
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PLACEMENT, placement);
        intent.putExtra(EXTRA_AD_UNIT_ID, adUnitId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String placement = getIntent().getStringExtra(EXTRA_PLACEMENT);
        String adUnitId = getIntent().getStringExtra(EXTRA_AD_UNIT_ID);
        AdManager.getInstance().getOrCreateAd(adUnitId, AdConstants.AdType.INSERT, AdManager.MODE_ALTERNATE, placement).showInsertAd(this, true);
        // Finishes in the same onCreate, so the activity never stays on screen by itself.
        finish();
    }
}
