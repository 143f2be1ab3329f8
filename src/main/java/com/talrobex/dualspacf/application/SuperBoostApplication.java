package com.talrobex.dualspacf.application;

import android.app.Application;
import android.content.Context;

import com.talrobex.dualspacf.ad.AdManager;
import com.talrobex.dualspacf.ad.ConfigHelper;

/**
 * The app's start. onCreate sets the ad module going: saved ad ids and receivers first, then the
 * ad SDKs, then the server config timer.
 */
public class SuperBoostApplication extends Application {
    private static SuperBoostApplication instance;

    public static SuperBoostApplication getInstance() {
        return instance;
    }

    public static SuperBoostApplication getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AdManager.getInstance().init(this);
        AdManager.getInstance().initAdSdk(this);
        ConfigHelper.startConfigTimer();
    }
}
