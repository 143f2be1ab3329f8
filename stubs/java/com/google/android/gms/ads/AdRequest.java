/* Stand-in for Google Mobile Ads' AdRequest (classic API): an empty request. Not the real SDK. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdRequest {

    /**
     * The error code the stand-ins report for an empty ad unit id.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /**
     * Shared by the stand-ins: posts onLoaded to the main looper for a non-empty unit id, else
     * reports ERROR_CODE_INVALID_REQUEST to the listener.
     */
    static void deliver(String adUnitId, final Runnable onLoaded, final AdListener listener) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    onLoaded.run();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
