package com.talrobex.dualspacf.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.core.AppLog;

/**
 * Opens the target of a house-ad click: the jump URL, or the package's store page when there is
 * none.
 */
public class AdClickTracker {
    private static final String TAG = "AdClickTracker";

    public static void handleClick(Context context, String packageName, String jumpUrl) {
        String url = TextUtils.isEmpty(jumpUrl) ? "market://details?id=" + packageName : jumpUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.error(TAG, e);
        }
    }
}
