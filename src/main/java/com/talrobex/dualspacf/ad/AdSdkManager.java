/*
 * Lazily creates one shared instance with double-checked locking; init starts MintegralAdManager
 * only when its isEnabled returns true.
 */
package com.talrobex.dualspacf.ad;

import android.content.Context;

/**
 * Starts the ad SDKs that AdManager.initAdSdk does not start itself.
 */
public class AdSdkManager {

    /**
     * volatile makes the fully built instance visible to threads that skip the synchronized block.
     */
    private static volatile AdSdkManager instance = null;

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (MintegralAdManager.getInstance().isEnabled()) {
            MintegralAdManager.getInstance().init(context);
        }
    }
}
