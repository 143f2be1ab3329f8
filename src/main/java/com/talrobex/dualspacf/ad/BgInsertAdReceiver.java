package com.talrobex.dualspacf.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AdManager.registerScreenReceiver for screen, user-present, power and boot
 * broadcasts. Each one loads the background insert and shows it when the gates allow.
 */
public class BgInsertAdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AdManager adManager = AdManager.getInstance();
        // Only loads; nothing is shown here.
        adManager.showBackgroundInsertAd(context);
        if (adManager.canShowBackgroundInsert() && adManager.shouldShowCrossPromo()) {
            adManager.showBackgroundInsert(context);
        }
    }
}
