/*
 * Reads and writes strings in the default shared preferences through the application context. A
 * missing key reads as def, and putString writes in the background with apply.
 */
package com.talrobex.dualspacf.util.pref;

import android.preference.PreferenceManager;

import com.talrobex.dualspacf.application.SuperBoostApplication;

public class PrefUtil {
    public static String getString(String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(SuperBoostApplication.getContext()).getString(key, def);
    }

    public static void putString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(SuperBoostApplication.getContext()).edit().putString(key, value).apply();
    }
}
