/* Stand-in for the proxy app (com.talrobex.superclean, another program that runs in the
 * app-virtualization engine): its published ad service. It loads no real ads: a preload succeeds
 * for any non-empty key, and a show succeeds once per loaded key. Not the real proxy app. */
package com.talrobex.superclean;

import android.os.RemoteException;

import com.lody.virtual.client.ad.IFbAdListener;
import com.lody.virtual.client.ad.IFbAdManager;

import java.util.HashSet;
import java.util.Set;

public class AdProxyService extends IFbAdManager.Stub {
    private static final int ERROR_EMPTY_KEY = 1001;

    private volatile IFbAdListener listener;

    private final Set<String> loadedKeys = new HashSet<>();

    @Override
    public void init(IFbAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void preLoad(String key, String adId) {
        IFbAdListener l = listener;
        try {
            if (key == null || key.isEmpty()) {
                if (l != null) {
                    l.onError(key, adId, ERROR_EMPTY_KEY, "empty key");
                }
                return;
            }
            synchronized (loadedKeys) {
                loadedKeys.add(key);
            }
            if (l != null) {
                l.onStartLoad(key, adId);
                l.onAdLoaded(key, adId);
            }
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void show(String key, String adId, boolean isAdmob) {
        IFbAdListener l = listener;
        boolean loaded;
        synchronized (loadedKeys) {
            loaded = loadedKeys.remove(key);
        }
        if (l == null) {
            return;
        }
        try {
            if (loaded) {
                l.onInterstitialDisplayed(key, adId);
                l.onInterstitialDismissed(key, adId);
            } else {
                l.onShowFailed(key, adId);
            }
        } catch (RemoteException ignored) {
        }
    }
}
