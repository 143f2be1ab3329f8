/*
 * Checks whether a package is installed by asking the PackageManager for its info;
 * NameNotFoundException means absent. Null or empty names return false without a lookup.
 */
package com.talrobex.framework.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talrobex.dualspacf.application.SuperBoostApplication;

public class PackageUtil {
    /**
     * Whether the package is installed on the device.
     */
    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            SuperBoostApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
