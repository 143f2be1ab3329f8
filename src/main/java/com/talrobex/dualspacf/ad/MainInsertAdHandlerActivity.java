package com.talrobex.dualspacf.ad;

/**
 * The main insert's handler: the same show-and-finish as InsertAdHandlerActivity, as its own
 * activity.
 */
public class MainInsertAdHandlerActivity extends InsertAdHandlerActivity {

    public static void start(String placement, String adUnitId) {
        start(MainInsertAdHandlerActivity.class, placement, adUnitId);
    }
}
