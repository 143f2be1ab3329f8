/* Stand-in for Google Mobile Ads' MobileAds (classic API): initialize only logs. Not the real SDK. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialize " + applicationCode);
    }
}
