package com.talrobex.dualspacf.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrobex.dualspacf.application.SuperBoostApplication;

/**
 * The time of the app's first launch: stored the first time it is asked for, then kept.
 */
public class AdTimeStore {
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";

    public static synchronized long getFirstLaunchTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SuperBoostApplication.getContext());
        long time = sp.getLong(KEY_FIRST_LAUNCH_TIME, 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            sp.edit().putLong(KEY_FIRST_LAUNCH_TIME, time).apply();
        }
        return time;
    }
}
