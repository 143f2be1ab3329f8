/* Stand-in for the Appnext SDK's Appnext entry point: init only logs. Not the real SDK. */
package com.appnext.base;

import android.content.Context;
import android.util.Log;

public class Appnext {

    public static void init(Context context) {
        Log.d("Appnext", "init");
    }
}
