/*
 * Loads and shows interstitial ads through an ad-manager service in the separately installed
 * "com.talrobex.superclean" package. init checks that package on a worker thread and either starts
 * the proxy, or copies an APK from assets, installs it and then starts the proxy. startProxy binds
 * right away, tries to bind again every minute, and asks AdManager to preload insert ads on the UI
 * thread. preloadInsert and showInsert store callbacks by key in two maps before calling the
 * remote manager, and the IFbAdListener stub looks those callbacks up by key when events return.
 */
package com.talrobex.dualspacf.ad;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.lody.virtual.client.ad.IFbAdListener;
import com.lody.virtual.client.ad.IFbAdManager;
import com.lody.virtual.remote.ClientConfig;
import com.talrobex.dualspacf.application.SuperBoostApplication;
import com.talrobex.framework.utils.FileUtils;
import com.talrobex.framework.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import core.ProcessManager;
import core.PackageManagerProxy;
import core.CrashReporter;
import app.core.EventTracker;
import core.ApkInstaller;
import app.core.AppLog;

/**
 * 通过 superclean 代理进程加载和展示 FB 插屏广告
 */

public class FbProxyClient {
    /**
     * If the installed package's versionCode is below this value, init reinstalls it from assets
     * instead of starting it. Example: versionCode 20 triggers updateProxy; 21 or higher can
     * start.
     */
    public static final int MIN_VERSION_CODE = 21;
    /**
     * Matched against the installed package's applicationInfo.className by isSuperCleanProxy.
     */
    private final static String APP_CLASS_NAME = "com.talrobex.superclean" + ".application.SuperCleanApplication";

    private static volatile FbProxyClient instance = null;

    /**
     * Double-checked locking that uses AdManager.class as the monitor. The volatile field makes
     * the new instance visible to other threads.
     */
    public static FbProxyClient getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new FbProxyClient();
                }
            }
        }
        return instance;
    }
    private FbProxyClient() {
    }

    private volatile IFbAdManager adManager;

    /**
     * Keyed by the caller's key. A second preload with the same key replaces the earlier callback.
     */
    private Map<String, AdManager.LoadCallback> preloadCallbacks = new HashMap<>();

    private Map<String, AdManager.ShowCallback> showCallbacks = new HashMap<>();

    private boolean isSuperCleanProxy(PackageInfo packageInfo) {
        return packageInfo != null &&
            packageInfo.applicationInfo != null &&
            TextUtils.equals(APP_CLASS_NAME, packageInfo.applicationInfo.className) ;
    }

    public void init() {
        ThreadUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                PackageInfo packageInfo = PackageManagerProxy.getInstance().getPackageInfo("com.talrobex.superclean", 0, 0);

                // Starts the proxy only when all four checks hold: the h.b().i check, a package
                // info present, versionCode at least MIN_VERSION_CODE, and an application class
                // name different from APP_CLASS_NAME. If any check fails, the APK is reinstalled.
                if (com.lody.virtual.client.core.h.b().i("com.talrobex.superclean") && packageInfo != null && packageInfo.versionCode >= MIN_VERSION_CODE && !isSuperCleanProxy(packageInfo)) {
                    startProxy();

                } else {

                    if (packageInfo != null) {
                        AppLog.debug("FBManagerClient", "befor update--------fbPrxy versioncode: " + packageInfo.versionCode + "version name: "+ packageInfo.versionName );
                    }
                    updateProxy();
                }
            }

        });
    }

    public void startProxy() {
        bindAdManager();
        // 保持广告service的链接
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                bindAdManager();
            }
        }, 1000 * 60, 1000 * 60);

        // The preload is posted to the UI thread because startProxy is called from worker threads.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 预加载广告
                AdManager.getInstance().preloadInsertAds(SuperBoostApplication.getContext());
            }
        });
    }

    /**
     * 链接Service
     */
    public void bindAdManager() {
        if (isConnected(adManager)) {
            return;
        }
        try {

            final ClientConfig clientConfig = ProcessManager.getInstance()
                .getClientConfig("com.talrobex.superclean", "com.talrobex.superclean", 0);
            // Binds only when the client config and its g member are present; otherwise adManager
            // keeps its current value.
            if (clientConfig != null && clientConfig.g != null) {

                adManager = IFbAdManager.Stub.asInterface(clientConfig.g);
                // When the remote process dies, adManager is cleared. isConnected then returns
                // false and the next timer tick binds again.
                clientConfig.g.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        clientConfig.g.unlinkToDeath(this, 0);
                        adManager = null;
                    }
                }, 0);
                // Registers adListener so the remote side can send events back. Any failure during
                // binding is printed and reported, not thrown.
                adManager.init(adListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();

            CrashReporter.getInstance().report(e);
        }
    }

    public boolean isConnected(IInterface adManager) {
        // Needs a non-null manager whose binder is both alive and answers a ping.
        return adManager != null && adManager.asBinder().isBinderAlive()
            && adManager.asBinder().pingBinder();
    }

    public void preloadInsert(String key, String adId, AdManager.LoadCallback callback) {
        if (isConnected(adManager)) {
            // The callback is stored before preLoad so that an onError arriving from the remote
            // side can find it. If the remote call fails or there is no connection, onNext is
            // called at once so the caller is not left waiting.
            preloadCallbacks.put(key, callback);
            try {
                adManager.preLoad(key, adId);

                PackageInfo packageInfo = PackageManagerProxy.getInstance().getPackageInfo("com.talrobex.superclean", 0, 0);
                if (packageInfo != null) {
                    AppLog.debug("FBManagerClient", "preload--------fbPrxoncode: " + packageInfo.versionCode + "version name: "+ packageInfo.versionName );
                }
            } catch (Throwable e) {
                e.printStackTrace();

                CrashReporter.getInstance().report(e);
                callback.onNext();
            }
        } else {
            callback.onNext();
        }
    }

    /**
     * Receives remote events, usually on a binder thread. Callback lookups are posted to the UI
     * thread. Load and click events are only tracked. A displayed ad calls ShowCallback.onClosed,
     * a failed show calls onShow, and an error calls LoadCallback.onNext.
     */
    private IFbAdListener adListener = new IFbAdListener.Stub() {
        @Override
        public void onStartLoad(final String key, String adId) {
            EventTracker.getInstance()
                .track("ad_preload_result", buildTrackKey("fb_main_insert_loading", adId), key, false);
        }

        @Override
        public void onLoggingImpression(String key, String adId) {

        }

        @Override
        public void onAdLoaded(String key, String adId) {
            EventTracker.getInstance()
                .track("ad_preload_result", buildTrackKey("fb_main_insert_done", adId), key, false);
        }

        @Override
        public void onError(final String key, String adId, final int errCode, final String errMsg) {
            if (errCode == 7002) {
                // 错误码 7002 不上报也不回调
                return;
            }
            // Example: prefix "fb_main_insert_failed" with adId "X" gives
            // "fb_main_insert_failed___X", and key "k" with code 1001 and message "m" gives
            // "k_1001_m".
            EventTracker.getInstance()
                .track("ad_preload_result", buildTrackKey("fb_main_insert_failed", adId),
                    buildErrorKey(key, errCode, errMsg), false);
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.LoadCallback callback = preloadCallbacks.get(key);
                    if (callback == null) {
                        return;
                    }
                    callback.onNext();
                }
            });
        }

        @Override
        public void onAdClicked(String key, String adId) {
            EventTracker.getInstance()
                .track("ad_result", buildTrackKey("fb_main_insert_click", adId), key, false);
        }

        @Override
        public void onInterstitialDisplayed(final String key, String adId) {
            EventTracker.getInstance()
                .track("ad_result", buildTrackKey("fb_main_insert_show", adId), key, false);
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.ShowCallback callback = showCallbacks.get(key);
                    if (callback == null) {
                        return;
                    }
                    callback.onClosed();
                }
            });
            // Records the show for this ad id after tracking and after posting the callback.
            AdLoader.recordShow(adId);
        }

        @Override
        public void onInterstitialDismissed(String key, String adId) {
        }

        @Override
        public void onShowFailed(final String key, String adId) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.ShowCallback callback = showCallbacks.get(key);
                    if (callback == null) {
                        return;
                    }
                    // Uses the same onShow that showInsert calls when the remote call fails or no
                    // connection exists.
                    callback.onShow();
                }
            });
        }
    };

    public void showInsert(final String key, final String adId, final boolean isAdmob, final AdManager.ShowCallback callback) {
        // Posted to the UI thread with a 1 ms delay. The connection check happens there, when the
        // task runs. The callback is stored before show, and a failed or missing connection calls
        // onShow directly.
        ThreadUtil.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected(adManager)) {
                    showCallbacks.put(key, callback);
                    try {
                        adManager.show(key, adId, isAdmob);
                        PackageInfo packageInfo = PackageManagerProxy.getInstance().getPackageInfo("com.talrobex.superclean", 0, 0);
                        if (packageInfo != null) {
                            AppLog.debug("FBManagerClient", "showinsert--------fbPrxy versioncode: " + packageInfo.versionCode + "version name: "+ packageInfo.versionName );
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();

                        CrashReporter.getInstance().report(e);
                        callback.onShow();
                    }
                } else {
                    callback.onShow();
                }
            }
        }, 1);
    }

    /**
     * 更新母包
     */
    private void updateProxy() {
        ThreadUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                String apkPath = SuperBoostApplication.getApp().getCacheDir() + "ad_proxy.apk";
                boolean copyFileSuccess = FileUtils.copyAssetFile(SuperBoostApplication.getApp(),
                    "superclean_proxy_apk/ad_proxy.apk", apkPath);
                // Installs only when the asset copy succeeds. A failed copy leaves the proxy
                // unstarted, with no retry here.
                if (copyFileSuccess) {
                    // 安装代理包
                    ApkInstaller.getInstance().install(apkPath, new ApkInstaller.InstallCallback() {
                        @Override
                        public void onSuccess() {

                            // startProxy binds synchronously, so a success callback on the main
                            // thread is moved to a worker thread. Other threads run it directly.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                ThreadUtil.runOnWorkThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 安装回调在主线程时，放到工作线程执行
                                        startProxy();
                                    }
                                });
                            } else {
                                startProxy();
                            }

                            PackageInfo packageInfo = PackageManagerProxy.getInstance().getPackageInfo("com.talrobex.superclean", 0, 0);
                            if (packageInfo != null) {
                                AppLog.debug("FBManagerClient", "after update--------fbPrxy versioncode: " + packageInfo.versionCode + "version name: "+ packageInfo.versionName );
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
        });
    }

    private String buildTrackKey(String keyPrefix, String adId) {
        // Example: prefix "fb_main_insert_show" with adId "123" gives "fb_main_insert_show___123".
        return keyPrefix + "___" + adId;
    }

    private String buildErrorKey(String key, int errCode, String errMsg) {
        return key + "_" + errCode + "_" + errMsg;
    }
}
