/*
 * Decides whether, when and from which ad network each interstitial, banner and native placement
 * is shown or preloaded, through one process-wide singleton. Each show or preload method reads a
 * per-placement source mode from Prefs. It then gates on shared rules in the canShow methods:
 * new-user cooldown, VIP status, on/off switches and minimum gaps since the last show time. Next
 * it walks a fixed cascade of ad units until one is loaded or displays. Loaders are built lazily
 * by getOrCreateAd and kept in adCache keyed by unit id, whose values may be replaced from saved
 * preferences. The nested VappStateReceiver reacts to resume and finish broadcasts, using the
 * package and launch mode stored by setResumeSource, to show a rating prompt or an interstitial.
 */
package com.talrobex.dualspacf.ad;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.appnext.base.Appnext;
import com.lody.virtual.client.ad.IFbAdManager;
import com.lody.virtual.server.bit64.V64BitHelper;
import com.talrobex.dualspacf.R;
import com.talrobex.dualspacf.application.SuperBoostApplication;
import com.talrobex.dualspacf.base.AdTimeStore;
import com.talrobex.dualspacf.ui.activity.FiveStarActivity;
import com.talrobex.dualspacf.ui.activity.ShortCutInsertCleanRecommendActivity;
import com.talrobex.dualspacf.util.AdClickTracker;
import com.talrobex.dualspacf.util.AdSupport;
import com.talrobex.dualspacf.util.BitmapUtil;
import com.talrobex.dualspacf.util.pref.PrefUtil;
import com.talrobex.framework.utils.PackageUtil;
import com.talrobex.framework.utils.ScreenUtil;
import com.talrobex.framework.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.core.AppLog;
import app.core.EventTracker;
import app.core.Prefs;
import app.core.VipManager;

/**
 * Obtained only through getInstance. init registers the receivers and applies saved ids only when
 * AdSupport reports ads enabled. initAdSdk starts the ad SDKs separately, and only once.
 */
public class AdManager {
    private static final String TAG = "AdManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AdManager instance = null;

    /**
     * Inner (non-static) receiver, so it reads and writes the enclosing singleton's
     * launchVappFrom, resumePkgName and canShowFiveStar directly.
     */
    public class VappStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            AppLog.debug(TAG, "onReceive intent " + intent + " process: " + Process.myPid() + " mLaunchVappFrom " + launchVappFrom);
            // An ad is shown only when the broadcast's package equals resumePkgName, as stored by
            // setResumeSource. launchVappFrom then picks the splash insert (single mode) or the
            // shortcut recommendation (any other value).
            if (intent.getAction().equals("com.talrobex.dualspacf.app.RESUME_ACTIVITY")) {
                String pkgName = intent.getStringExtra("resume_activity_pkg_name");
                if (pkgName != null && pkgName.equals(resumePkgName)) {
                    if (launchVappFrom == LOAD_MODE_SINGLE) {
                        showVappSplashInsertAd(SuperBoostApplication.getContext());
                    } else {
                        showShortcutInsertAd(SuperBoostApplication.getContext(), true);
                    }
                }
                // Cleared after every RESUME broadcast, matched or not, so one setResumeSource
                // call arms at most one ad. A second resume of the same package shows nothing
                // until setResumeSource runs again.
                resumePkgName = null;
            }
            // FINISH handling branches on launchVappFrom. The single mode skips the launcher test
            // below and goes straight to the rating prompt or the exit insert.
            if (intent.getAction().equals("com.talrobex.dualspacf.app.FINISH_ACTIVITY")) {
                final boolean is64Bit = intent.getBooleanExtra("key_is64Bit", false);
                // launchVappFrom starts at 0, so until setResumeSource sets LOAD_MODE_SINGLE,
                // finishes take this launcher-check path.
                if (launchVappFrom != LOAD_MODE_SINGLE) {
                    // The top task is read 500 ms after the broadcast, not at the moment it
                    // arrives.
                    ThreadUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<ActivityManager.RunningTaskInfo> runningTasks = null;
                            if (is64Bit) {
                                runningTasks = V64BitHelper.a(1);
                            } else {
                                ActivityManager am = (ActivityManager) SuperBoostApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                                // Without an ActivityManager the delayed check ends silently and
                                // nothing is shown.
                                if (am == null) return;
                                runningTasks = am.getRunningTasks(1);
                            }
                            // A null or empty task list means no prompt and no ad for this finish.
                            if (runningTasks != null && runningTasks.size() > 0) {
                                ActivityManager.RunningTaskInfo topTask = runningTasks.get(0);
                                // The launcher test below runs on the top activity's class name.
                                String topActivityName = topTask.topActivity.getClassName();
                                // Matches case-insensitively, so a top activity named "x.Launcher"
                                // qualifies. canShowFiveStar works as a 5-second debounce: it is
                                // cleared here and restored by the delayed task below, so another
                                // finish within 5 s shows nothing.
                                if (topActivityName.toLowerCase().contains("launcher") && canShowFiveStar) {
                                    canShowFiveStar = false;
                                    // The rating prompt takes priority. The shortcut insert runs
                                    // only when FiveStarActivity.shouldShow returns false.
                                    if (FiveStarActivity.shouldShow()) {
                                        FiveStarActivity.show();
                                    } else {
                                        showShortcutInsertAd(SuperBoostApplication.getContext(), false);
                                    }
                                    // Re-arms the debounce 5000 ms later. This runs whether the
                                    // prompt or the ad was chosen.
                                    ThreadUtil.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            canShowFiveStar = true;
                                        }
                                    }, 5 * 1000);
                                }
                            }

                        }
                    }, 500);
                } else {
                    // Single mode does no top-task check. After 300 ms it is gated by the static
                    // sAdsEnabled flag and the same 5-second debounce.
                    ThreadUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sAdsEnabled && canShowFiveStar) {
                                canShowFiveStar = false;
                                if (FiveStarActivity.shouldShow()) {
                                    FiveStarActivity.show();
                                } else {
                                    // The exit insert applies its own gate, canShowResumeInsert,
                                    // so this call may still show nothing.
                                    showExitInsertAd(SuperBoostApplication.getContext());
                                }

                                ThreadUtil.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        canShowFiveStar = true;
                                    }
                                }, 5 * 1000);
                            }
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Ad source modes read from Prefs. MODE_DEFAULT routes through FbProxyClient first, and
     * MODE_SPLIT selects AppnextAd. Every other value, MODE_ALTERNATE included, falls to the
     * AdMob paths.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_ALTERNATE = 2;
    public static final int MODE_SPLIT = 3;

    /**
     * Compared against launchVappFrom. Only LOAD_MODE_SINGLE is tested anywhere here, so
     * LOAD_MODE_MULTI, 0 or any other value all take the multi path.
     */
    public static final int LOAD_MODE_SINGLE = 1;
    public static final int LOAD_MODE_MULTI = 2;

    /**
     * Set by setResumeSource. Selects which ad the receiver shows on resume and which path it
     * takes on finish.
     */
    private int launchVappFrom = 0;
    /**
     * Package whose next RESUME broadcast should trigger an ad. Null means no resume ad is armed.
     */
    private String resumePkgName;

    /**
     * Minimum gap in milliseconds between two evaluations of shouldShowCrossPromo.
     */
    private static final int CROSS_PROMO_CHECK_GAP_MS = 2000;

    /**
     * Read in this class only by the single-mode finish path. It starts false, so that path shows
     * nothing until something sets it true.
     */
    public static boolean sAdsEnabled = false;

    /**
     * One loader per unit id or slot key, shared by all show and preload methods. It is a
     * concurrent map, and getOrCreateAd is also synchronized.
     */
    private Map<String, AdLoader> adCache;
    private IFbAdManager fbAdManager;
    /**
     * Set once by initAdSdk. Nothing here resets it.
     */
    private boolean initialized;
    /**
     * Shared by both finish paths. False means a prompt or ad was started within the last 5
     * seconds.
     */
    private boolean canShowFiveStar = true;
    /**
     * Time of the last shouldShowCrossPromo evaluation. Starting at 0 lets the first call pass the
     * throttle.
     */
    private long lastCheckMillis;

    private AdManager() {
        adCache = new ConcurrentHashMap<>();
    }

    /**
     * Lazy double-checked singleton. The lock is taken only while instance is still null.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing unless ads are enabled. Saved ids are applied before the receivers are
     * registered, so broadcasts handled afterwards see the stored unit ids.
     */
    public void init(Context context) {
        if (AdSupport.isAdEnabled()) {
            FbProxyClient.getInstance().init();
            loadSavedAdIds();
            registerScreenReceiver();
            registerVappReceiver(context);
        }
    }

    /**
     * Runs once per process. A null context falls back to the application context.
     */
    public void initAdSdk(Context context) {
        if (!initialized) {
            if (context == null) {
                context = SuperBoostApplication.getContext();
            }
            // AdSdkManager always receives the application context, whatever context was passed
            // in.
            AdSdkManager.getInstance().init(SuperBoostApplication.getContext());
            Appnext.init(context);
            // Reads AdConstants.AdUnitId.appId at call time, so an id applied earlier by
            // loadSavedAdIds or saveAdId under "ads_id_app" is the one used.
            com.google.android.gms.ads.MobileAds.initialize(context, AdConstants.AdUnitId.appId);
            initialized = true;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Registers a fresh receiver instance on the given context. The instance is not kept, so
     * nothing in this class can unregister it.
     */
    private void registerVappReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talrobex.dualspacf.app.RESUME_ACTIVITY");
        intentFilter.addAction("com.talrobex.dualspacf.app.FINISH_ACTIVITY");
        context.registerReceiver(new VappStateReceiver(), intentFilter);
    }

    /**
     * Returns the cached loader for adUnitId, or builds one. loadMode and type matter only on
     * first creation: a later call with the same id but another mode or type gets the original
     * loader back. Example: an id first created by loadInsertAd as AppnextAd stays AppnextAd even
     * when showMainInsertAd later asks for it with MODE_ALTERNATE.
     */
    public synchronized AdLoader getOrCreateAd(String adUnitId, AdConstants.AdType type, int loadMode, String placement) {
        AdLoader adLoader = adCache.get(adUnitId);
        if (adLoader == null) {
            switch (loadMode) {
                // Only MODE_SPLIT yields AppnextAd; every other loadMode builds an AdmobAd.
                case MODE_SPLIT:
                    adLoader = new AppnextAd(type, adUnitId, placement);
                    break;
                default:
                    adLoader = new AdmobAd(type, adUnitId, placement);
                    break;
            }
            // Cached under the id string itself. After applyAdId replaces an id, the next call
            // with the new value builds a separate loader, and the old one stays in the map.
            adCache.put(adUnitId, adLoader);
        }
        return adLoader;
    }

    /**
     * Gates on cooldown, VIP and the general ad switch only. There is no interval or per-placement
     * switch check.
     */
    public boolean canShowMainInsert() {
        if (isInCooldown()) return false;
        if (VipManager.getInstance().isVip) return false;
        return Prefs.isAdSwitchOpen(true);
    }

    /**
     * Same as canShowMainInsert, plus the global Prefs.isAdDisabled flag.
     */
    public boolean canShowBackgroundInsert() {
        if (isInCooldown()) return false;
        if (VipManager.getInstance().isVip) return false;
        if (Prefs.isAdDisabled()) return false;
        return Prefs.isAdSwitchOpen(true);
    }

    /**
     * Despite its name, this checks the main-insert switch and main-insert show time. Example:
     * interval 30 min, last shown 20 min ago gives 1,200,000 < 1,800,000, so false.
     */
    public boolean canShowVappSplashInsert() {
        if (Prefs.isAdDisabled()) return false;
        if (!isAdIntervalPassed()) return false;
        if (VipManager.getInstance().isVip) return false;
        if (isInCooldown()) return false;
        if (!Prefs.isMainInsertOpen(true)) return false;
        if ((System.currentTimeMillis() - Prefs.getMainInsertShowTime()) < TimeUnit.MINUTES.toMillis(Prefs.getMainInsertIntervalMinutes(AdConstants.DEFAULT_INSERT_INTERVAL_MINUTES))) {
            return false;
        }
        return true;
    }

    /**
     * Reads the resume-insert switch and show time. showExitInsertAd uses this gate.
     */
    public boolean canShowResumeInsert() {
        if (isInCooldown()) return false;
        if (!isAdIntervalPassed()) return false;
        if (VipManager.getInstance().isVip) return false;
        if (!Prefs.isResumeInsertOpen(true)) return false;
        if ((System.currentTimeMillis() - Prefs.getResumeInsertShowTime()) < TimeUnit.MINUTES.toMillis(Prefs.getResumeInsertIntervalMinutes(AdConstants.DEFAULT_INSERT_INTERVAL_MINUTES))) {
            return false;
        }
        return true;
    }

    /**
     * Reads the vapp-splash switch, show time and interval. showVappSplashInsertAd and
     * showNativeAd use it as their gate.
     */
    public boolean canShowShortcutInsert() {
        if (isInCooldown()) return false;
        if (!isAdIntervalPassed()) return false;
        if (VipManager.getInstance().isVip) return false;
        if (!Prefs.isVappSplashInsertOpen(true)) return false;
        if ((System.currentTimeMillis() - Prefs.getVappSplashInsertShowTime()) < TimeUnit.MINUTES.toMillis(Prefs.getVappSplashInsertIntervalMinutes(AdConstants.DEFAULT_INSERT_INTERVAL_MINUTES))) {
            return false;
        }
        return true;
    }

    /**
     * Reads the shortcut-exit switch, show time and interval. showShortcutInsertAd uses it as its
     * gate.
     */
    public boolean canShowExitInsert() {
        if (isInCooldown()) return false;
        if (!isAdIntervalPassed()) return false;
        if (VipManager.getInstance().isVip) return false;
        if (!Prefs.isShortcutExitInsertOpen(true)) return false;
        if ((System.currentTimeMillis() - Prefs.getShortcutExitInsertShowTime()) < TimeUnit.MINUTES.toMillis(Prefs.getShortcutExitInsertIntervalMinutes(AdConstants.DEFAULT_INSERT_INTERVAL_MINUTES))) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: throttle, ad-free days, VIP, background switch, background interval,
     * then the installed-package version test. The first failing check returns false.
     */
    public boolean shouldShowCrossPromo() {
        // Example: a call 1500 ms after the previous one returns false at once, without touching
        // lastCheckMillis.
        if (System.currentTimeMillis() - lastCheckMillis < CROSS_PROMO_CHECK_GAP_MS) return false;
        // Updated before the remaining checks, so a call rejected by a later check still starts a
        // new 2-second window.
        lastCheckMillis = System.currentTimeMillis();
        // Example: with the default of 1 ad-free day, a first launch 20 hours ago gives false.
        if ((System.currentTimeMillis() - AdTimeStore.getFirstLaunchTime()) < TimeUnit.DAYS.toMillis(Prefs.getAdFreeDays(1))) {
            return false;
        }
        if (VipManager.getInstance().isVip) return false;
        // Unlike most switches in this class, this one defaults to closed (false).
        if (!Prefs.isBackgroundInsertOpen(false)) return false;
        if ((System.currentTimeMillis() - Prefs.getBackgroundInsertShowTime()) < TimeUnit.MINUTES.toMillis(Prefs.getBackgroundInsertIntervalMinutes(AdConstants.DEFAULT_INSERT_INTERVAL_MINUTES))) {
            return false;
        }
        // The promo is suppressed when com.talrobex.superclean is installed at versionCode 8 or
        // higher. If the package info cannot be read, the check passes.
        if (PackageUtil.isInstalled("com.talrobex.superclean")) {
            PackageInfo talrobexCleanPackageInfo = null;
            try {
                talrobexCleanPackageInfo = SuperBoostApplication.getContext().getPackageManager().getPackageInfo("com.talrobex.superclean", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (talrobexCleanPackageInfo != null && talrobexCleanPackageInfo.versionCode >= 8) {
                return false;
            }
        }

        return true;
    }

    /**
     * True during the first N minutes after first launch, with N defaulting to 10. Example: a
     * first launch 9 minutes ago gives true. All five canShow methods and both preload methods
     * refuse while this is true.
     */
    public boolean isInCooldown() {
        return (System.currentTimeMillis() - AdTimeStore.getFirstLaunchTime()) < TimeUnit.MINUTES.toMillis(Prefs.getNewUserAdFreeMinutes(10));
    }

    /**
     * Strictly greater: with a 3-minute interval, exactly 180000 ms since the last ad still fails,
     * and 180001 passes.
     */
    private boolean isAdIntervalPassed() {
        return System.currentTimeMillis() - Prefs.getLastAdTime() > TimeUnit.MINUTES.toMillis(Prefs.getAdIntervalMinutes());
    }

    /**
     * Any source other than MODE_SPLIT, including the MODE_ALTERNATE default and MODE_DEFAULT,
     * uses the AdUnitId banner loader. MODE_SPLIT uses the slot key.
     */
    public AdLoader getBannerAd() {
        AdLoader adLoader;
        int loadMode = Prefs.getBannerAdSource(MODE_ALTERNATE);
        switch (loadMode) {
            case MODE_SPLIT:
                adLoader = getOrCreateAd(AdConstants.AdSlotKeys.banner, AdConstants.AdType.BANNER, MODE_SPLIT, AdConstants.AdPlacement.banner);
                break;
            default:
                adLoader = getOrCreateAd(AdConstants.AdUnitId.banner, AdConstants.AdType.BANNER, MODE_ALTERNATE, AdConstants.AdPlacement.banner);
                break;
        }
        return adLoader;
    }

    /**
     * Has no gate of its own, so callers are expected to check canShowMainInsert first. Each
     * successful start adds one to the ad show count.
     */
    public void showMainInsertAd(Context appContext) {
        int loadMode = Prefs.getMainInsertAdSource(MODE_ALTERNATE);
        switch (loadMode) {
            case MODE_DEFAULT:
                // The AdMob cascade runs from the onShow callback of FbProxyClient.showInsert.
                // onClosed also increments the show count.
                FbProxyClient.getInstance().showInsert(AdConstants.FbAdUnitId.mainInsert, AdConstants.AdPlacement.mainInsert, true, new ShowCallback() {
                    @Override
                    public void onClosed() {
                        incrementAdShowCount();
                    }

                    @Override
                    public void onShow() {
                        // Tries mainInsert2, then mainInsert3, then mainInsert, and finally the
                        // split slot key. Only the first loaded unit is started.
                        if (getOrCreateAd(AdConstants.AdUnitId.mainInsert2, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.mainInsert).isLoaded()) {
                            MainInsertAdHandlerActivity.start(AdConstants.AdPlacement.mainInsert, AdConstants.AdUnitId.mainInsert2);
                            incrementAdShowCount();
                        } else if (getOrCreateAd(AdConstants.AdUnitId.mainInsert3, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.mainInsert).isLoaded()) {
                            MainInsertAdHandlerActivity.start(AdConstants.AdPlacement.mainInsert, AdConstants.AdUnitId.mainInsert3);
                            incrementAdShowCount();
                        } else if (getOrCreateAd(AdConstants.AdUnitId.mainInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.mainInsert).isLoaded()) {
                            MainInsertAdHandlerActivity.start(AdConstants.AdPlacement.mainInsert, AdConstants.AdUnitId.mainInsert);
                            incrementAdShowCount();
                        } else if (getOrCreateAd(AdConstants.AdSlotKeys.mainInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.mainInsert).showInsertAd(appContext, true)) {
                            incrementAdShowCount();
                        }
                    }
                });
                break;
            // The split slot is tried first. The base mainInsert unit is the only fallback; units
            // 2 and 3 are not tried.
            case MODE_SPLIT:
                if (getOrCreateAd(AdConstants.AdSlotKeys.mainInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.mainInsert).showInsertAd(appContext, true)) {
                    incrementAdShowCount();
                } else if (getOrCreateAd(AdConstants.AdUnitId.mainInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.mainInsert).isLoaded()) {
                    MainInsertAdHandlerActivity.start(AdConstants.AdPlacement.mainInsert, AdConstants.AdUnitId.mainInsert);
                    incrementAdShowCount();
                }
                break;
            // The same cascade as the MODE_DEFAULT callback, run directly without FbProxyClient.
            default:
                if (getOrCreateAd(AdConstants.AdUnitId.mainInsert2, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.mainInsert).isLoaded()) {
                    MainInsertAdHandlerActivity.start(AdConstants.AdPlacement.mainInsert, AdConstants.AdUnitId.mainInsert2);
                    incrementAdShowCount();
                } else if (getOrCreateAd(AdConstants.AdUnitId.mainInsert3, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.mainInsert).isLoaded()) {
                    MainInsertAdHandlerActivity.start(AdConstants.AdPlacement.mainInsert, AdConstants.AdUnitId.mainInsert3);
                    incrementAdShowCount();
                } else if (getOrCreateAd(AdConstants.AdUnitId.mainInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.mainInsert).isLoaded()) {
                    MainInsertAdHandlerActivity.start(AdConstants.AdPlacement.mainInsert, AdConstants.AdUnitId.mainInsert);
                    incrementAdShowCount();
                } else if (getOrCreateAd(AdConstants.AdSlotKeys.mainInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.mainInsert).showInsertAd(appContext, true)) {
                    incrementAdShowCount();
                }
                break;
        }
    }

    /**
     * The return value reflects only the canShowResumeInsert gate. It is true whenever the gate
     * passes, even if no unit ends up displaying.
     */
    public boolean showExitInsertAd(final Context context) {
        boolean result = true;
        if (!getInstance().canShowResumeInsert()) {
            result = false;
        } else {
            int loadMode = Prefs.getResumeInsertAdSource(MODE_ALTERNATE);
            switch (loadMode) {
                case MODE_DEFAULT:
                    // The AdMob cascade runs in onShow. Nothing here updates show counts or times
                    // for this placement.
                    FbProxyClient.getInstance().showInsert(AdConstants.FbAdUnitId.resumeInsert, AdConstants.AdPlacement.resumeInsert, true, new ShowCallback() {
                        @Override
                        public void onClosed() {

                        }

                        @Override
                        public void onShow() {
                            // Unlike showMainInsertAd, each unit is shown directly through
                            // showInsertAd, not through a handler activity. Order: resumeInsert2,
                            // resumeInsert3, resumeInsert, then the split slot.
                            if (getOrCreateAd(AdConstants.AdUnitId.resumeInsert2, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                            } else if (getOrCreateAd(AdConstants.AdUnitId.resumeInsert3, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                            } else if (getOrCreateAd(AdConstants.AdUnitId.resumeInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                            } else {
                                if (getOrCreateAd(AdConstants.AdSlotKeys.resumeInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                                }
                            }

                        }
                    });
                    break;
                // Split slot first, base resumeInsert unit as the only fallback.
                case MODE_SPLIT:
                    if (getOrCreateAd(AdConstants.AdSlotKeys.resumeInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                    } else if (getOrCreateAd(AdConstants.AdUnitId.resumeInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                    }
                    break;
                default:
                    if (getOrCreateAd(AdConstants.AdUnitId.resumeInsert2, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                    } else if (getOrCreateAd(AdConstants.AdUnitId.resumeInsert3, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                    } else if (getOrCreateAd(AdConstants.AdUnitId.resumeInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                    } else {
                        if (getOrCreateAd(AdConstants.AdSlotKeys.resumeInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.resumeInsert).showInsertAd(context, true)) {

                        }
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Gated by canShowShortcutInsert, which reads the vapp-splash prefs. There is one AdMob unit,
     * plus the split slot.
     */
    public void showVappSplashInsertAd(final Context appContext) {
        if (getInstance().canShowShortcutInsert()) {
            int loadMode = Prefs.getVappSplashInsertAdSource(MODE_ALTERNATE);

            switch (loadMode) {
                case MODE_DEFAULT:
                    FbProxyClient.getInstance().showInsert(AdConstants.FbAdUnitId.vappSplashInsert, AdConstants.AdPlacement.vappSplashInsert, true, new ShowCallback() {
                        @Override
                        public void onClosed() {

                        }

                        @Override
                        public void onShow() {
                            if (getOrCreateAd(AdConstants.AdUnitId.vappSplashInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.vappSplashInsert).isLoaded()) {
                                InsertAdHandlerActivity.start(AdConstants.AdPlacement.vappSplashInsert, AdConstants.AdUnitId.vappSplashInsert);
                            } else if (getOrCreateAd(AdConstants.AdSlotKeys.vappSplashInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.vappSplashInsert).showInsertAd(appContext, true)) {

                            }

                        }
                    });
                    break;
                case MODE_SPLIT:
                    // The loaded AdMob unit is started only when the split slot's showInsertAd
                    // returns false.
                    if (!getOrCreateAd(AdConstants.AdSlotKeys.vappSplashInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.vappSplashInsert).showInsertAd(appContext, true)
                            && getOrCreateAd(AdConstants.AdUnitId.vappSplashInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.vappSplashInsert).isLoaded()) {
                        InsertAdHandlerActivity.start(AdConstants.AdPlacement.vappSplashInsert, AdConstants.AdUnitId.vappSplashInsert);
                    }
                    break;
                default:
                    // AdMob first, via InsertAdHandlerActivity, when loaded. Otherwise the split
                    // slot is tried.
                    if (getOrCreateAd(AdConstants.AdUnitId.vappSplashInsert, AdConstants.AdType.INSERT, MODE_ALTERNATE, AdConstants.AdPlacement.vappSplashInsert).isLoaded()) {
                        InsertAdHandlerActivity.start(AdConstants.AdPlacement.vappSplashInsert, AdConstants.AdUnitId.vappSplashInsert);
                    } else if (getOrCreateAd(AdConstants.AdSlotKeys.vappSplashInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.vappSplashInsert).showInsertAd(appContext, true)) {

                    }
                    break;
            }
        }
    }

    /**
     * Gated by canShowExitInsert. Shows the "shortcut" recommendation item, not a network ad, and
     * only when AdUtils reports it ready.
     */
    public void showShortcutInsertAd(Context context, boolean isResume) {
        AppLog.debug(TAG, "showShortcutInsertAd  isResume " + isResume);
        if (getInstance().canShowExitInsert()) {
            AdUtils.AdItem shortcutInsertRecommend = AdUtils.loadAdItem("shortcut");
            if (AdUtils.isShortcutAdReady(shortcutInsertRecommend)) {
                AppLog.debug(TAG, "shortcut recommend show at is resume:" + isResume);
                ShortCutInsertCleanRecommendActivity.start(context, isResume, shortcutInsertRecommend);
                // The shortcut show time is recorded only when the recommendation activity was
                // actually started.
                getInstance().recordShortcutShown();
            }
        }
    }

    /**
     * No gate here. Every mode except MODE_SPLIT, including the MODE_ALTERNATE default, goes
     * through FbProxyClient. Its callbacks are empty, so there is no fallback and no show count on
     * that path.
     */
    public void showBackgroundInsert(Context appContext) {
        int loadMode = Prefs.getBackgroundInsertAdSource(MODE_ALTERNATE);
        switch (loadMode) {
            case MODE_SPLIT:
                if (getOrCreateAd(AdConstants.AdSlotKeys.backgroundInsert, AdConstants.AdType.INSERT, MODE_SPLIT, AdConstants.AdPlacement.backgroundInsert).showInsertAd(appContext, true)) {

                }
                break;
            default:
                FbProxyClient.getInstance().showInsert(AdConstants.FbAdUnitId.backgroundInsert, AdConstants.AdPlacement.backgroundInsert, true, new ShowCallback() {
                    @Override
                    public void onClosed() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
                break;

        }
    }

    /**
     * Fills parent with a tappable recommendation image sized to the screen width. The image must
     * already be cached; nothing is downloaded here.
     */
    public void showEasyCleanBanner(Context context, @NonNull ViewGroup parent, int height, AdUtils.AdItem item) {
        // The parent is made visible before any checks, so it stays visible even when a later
        // early return adds no child.
        parent.setVisibility(View.VISIBLE);
        // Only an empty parent is filled, so repeated calls do not stack banners.
        if (parent.getChildCount() <= 0) {
            if (!AdUtils.isImageCached(item.imgUrl)) {
                return;
            }

            // Example: screen height 1920 px, height 300 and 15 dp = 45 px give maxBitmapHeight
            // 255 and maxHeight 1665.
            int maxBitmapHeight = height - ScreenUtil.dp2px(context, 15.0F);
            int maxHeight = ScreenUtil.getScreenHeight(context) - maxBitmapHeight;
            int screenWidth = ScreenUtil.getScreenWidth(context);

            final View easyCleanRecommend = LayoutInflater.from(context).inflate(R.layout.layout_banner_easyclean_recommend, parent, false);
            ImageView bg = easyCleanRecommend.findViewById(R.id.iv_bg);

            Bitmap bitmap = AdUtils.loadBitmap(item.imgUrl);
            if (bitmap == null) {
                return;
            }
            // Scales to the screen width. Example: a 540×400 image on a 1080-wide screen scales by
            // 2.0 to 1080×800.
            bitmap = BitmapUtil.scale(bitmap, ((float) screenWidth) / bitmap.getWidth());
            if (bitmap == null) {
                return;
            }

            bg.setImageBitmap(bitmap);
            final int bitmapHeight = bitmap.getHeight();
            // Caps the view height at maxHeight. Example: min(800, 1665) = 800, so the full scaled
            // image is shown.
            int viewHeight = Math.min(bitmapHeight, maxHeight);
            AppLog.debug(TAG, "EasyCleanBitmap bitmapHeight " + bitmapHeight + " maxHeight " + maxHeight + " height " + viewHeight);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
            easyCleanRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap hands the item's package and jump url to AdClickTracker and logs a
                    // click event.
                    AdClickTracker.handleClick(context, item.packageName, item.jumpUrl);
                    EventTracker.getInstance().track("RECOMMEND_ADS", "recommend_ads_banner_click", item.packageName, false);
                }
            });
            parent.addView(easyCleanRecommend, params);
            // The show event is logged once, when the view is added, not on every call.
            EventTracker.getInstance().track("RECOMMEND_ADS", "recommend_ads_banner_show", item.packageName, false);
        }
    }

    /**
     * No gates and no fallback: only the mainBanner native unit is tried.
     */
    public void showMainNativeAd(Context context, View nativeView, ShowCallback showCallback) {
        Prefs.getBannerAdSource(MODE_ALTERNATE);
        if (getOrCreateAd(AdConstants.AdUnitId.mainBanner, AdConstants.AdType.NATIVE, MODE_ALTERNATE, AdConstants.AdPlacement.mainBanner).showNative(context, nativeView, true, showCallback)) {

        }
    }

    /**
     * Gated by canShowShortcutInsert. Tries nativeAd2, then nativeAd3, then nativeAd.
     */
    public void showNativeAd(Context context, View nativeView, ShowCallback showCallback) {
        if (getInstance().canShowShortcutInsert()) {
            Prefs.getBannerAdSource(MODE_ALTERNATE);
            if (getOrCreateAd(AdConstants.AdUnitId.nativeAd2, AdConstants.AdType.NATIVE, MODE_ALTERNATE, AdConstants.AdPlacement.nativeAd).showNative(context, nativeView, true, showCallback)) {

            } else if (getOrCreateAd(AdConstants.AdUnitId.nativeAd3, AdConstants.AdType.NATIVE, MODE_ALTERNATE, AdConstants.AdPlacement.nativeAd).showNative(context, nativeView, true, showCallback)) {

            } else {
                // The last unit receives false for the third showNative argument, where the first
                // two receive true.
                if (getOrCreateAd(AdConstants.AdUnitId.nativeAd, AdConstants.AdType.NATIVE, MODE_ALTERNATE, AdConstants.AdPlacement.nativeAd).showNative(context, nativeView, false, showCallback)) {

                }
            }

            // Recorded whenever the gate passed, even if no native unit displayed.
            recordBannerShown();
        }
    }

    /**
     * This and the following record methods each store the current time in Prefs, one per
     * placement.
     */
    public void recordMainInsertShown() {
        Prefs.setMainInsertShownTime(System.currentTimeMillis());
    }

    public void recordResumeInsertShown() {
        Prefs.setResumeInsertShownTime(System.currentTimeMillis());
    }

    public void recordBannerShown() {
        Prefs.setBannerShownTime(System.currentTimeMillis());
    }

    public void recordBackgroundInsertShown() {
        Prefs.setBackgroundInsertShownTime(System.currentTimeMillis());
    }

    public void recordShortcutShown() {
        Prefs.setShortcutShownTime(System.currentTimeMillis());
    }

    /**
     * Preloads the main, resume and vapp-splash inserts, skipping any whose switch is closed.
     * Nothing is loaded during cooldown or for VIP users.
     */
    public void preloadInsertAds(final Context context) {
        boolean canShow = !isInCooldown() && !VipManager.getInstance().isVip;
        if (!canShow) return;

        if (Prefs.isMainInsertOpen(true)) {
            int loadMode = Prefs.getMainInsertAdSource(MODE_ALTERNATE);
            switch (loadMode) {
                case MODE_DEFAULT:
                    // In MODE_DEFAULT the AdMob units are loaded only when FbProxyClient calls
                    // onNext. onFinished does nothing.
                    FbProxyClient.getInstance().preloadInsert(AdConstants.FbAdUnitId.mainInsert, AdConstants.AdPlacement.mainInsert, new LoadCallback() {
                        @Override
                        public void onNext() {
                            // The base unit loads with isImmediately true, and units 2 and 3 with
                            // false.
                            loadInsertAdFallback(context, AdConstants.AdUnitId.mainInsert, AdConstants.AdPlacement.mainInsert, true);
                            loadInsertAdFallback(context, AdConstants.AdUnitId.mainInsert2, AdConstants.AdPlacement.mainInsert, false);
                            loadInsertAdFallback(context, AdConstants.AdUnitId.mainInsert3, AdConstants.AdPlacement.mainInsert, false);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case MODE_SPLIT:
                    // Split mode preloads only the slot key loader, not the AdMob units that
                    // showMainInsertAd falls back to.
                    loadInsertAd(context, AdConstants.AdSlotKeys.mainInsert, AdConstants.AdPlacement.mainInsert, true);
                    break;
                default:
                    loadInsertAdFallback(context, AdConstants.AdUnitId.mainInsert, AdConstants.AdPlacement.mainInsert, true);
                    loadInsertAdFallback(context, AdConstants.AdUnitId.mainInsert2, AdConstants.AdPlacement.mainInsert, false);
                    loadInsertAdFallback(context, AdConstants.AdUnitId.mainInsert3, AdConstants.AdPlacement.mainInsert, false);
                    break;
            }
        }

        // Same pattern as the main insert, for the resume units.
        if (Prefs.isResumeInsertOpen(true)) {
            int loadMode = Prefs.getResumeInsertAdSource(MODE_ALTERNATE);
            switch (loadMode) {
                case MODE_DEFAULT:
                    FbProxyClient.getInstance().preloadInsert(AdConstants.FbAdUnitId.resumeInsert, AdConstants.AdPlacement.resumeInsert, new LoadCallback() {
                        @Override
                        public void onNext() {
                            loadInsertAdFallback(context, AdConstants.AdUnitId.resumeInsert, AdConstants.AdPlacement.resumeInsert, true);
                            loadInsertAdFallback(context, AdConstants.AdUnitId.resumeInsert2, AdConstants.AdPlacement.resumeInsert, false);
                            loadInsertAdFallback(context, AdConstants.AdUnitId.resumeInsert3, AdConstants.AdPlacement.resumeInsert, false);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case MODE_SPLIT:
                    loadInsertAd(context, AdConstants.AdSlotKeys.resumeInsert, AdConstants.AdPlacement.resumeInsert, true);
                    break;
                default:
                    loadInsertAdFallback(context, AdConstants.AdUnitId.resumeInsert, AdConstants.AdPlacement.resumeInsert, true);
                    loadInsertAdFallback(context, AdConstants.AdUnitId.resumeInsert2, AdConstants.AdPlacement.resumeInsert, false);
                    loadInsertAdFallback(context, AdConstants.AdUnitId.resumeInsert3, AdConstants.AdPlacement.resumeInsert, false);
                    break;
            }
        }

        // Vapp splash has a single AdMob unit, so only one fallback load is made.
        if (Prefs.isVappSplashInsertOpen(true)) {
            int loadMode = Prefs.getVappSplashInsertAdSource(MODE_ALTERNATE);
            switch (loadMode) {
                case MODE_DEFAULT:
                    FbProxyClient.getInstance().preloadInsert(AdConstants.FbAdUnitId.vappSplashInsert, AdConstants.AdPlacement.vappSplashInsert, new LoadCallback() {
                        @Override
                        public void onNext() {
                            loadInsertAdFallback(context, AdConstants.AdUnitId.vappSplashInsert, AdConstants.AdPlacement.vappSplashInsert, true);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case MODE_SPLIT:
                    loadInsertAd(context, AdConstants.AdSlotKeys.vappSplashInsert, AdConstants.AdPlacement.vappSplashInsert, true);
                    break;
                default:
                    loadInsertAdFallback(context, AdConstants.AdUnitId.vappSplashInsert, AdConstants.AdPlacement.vappSplashInsert, true);
                    break;
            }
        }
    }

    /**
     * Passes MODE_SPLIT, so a first call for this id builds an AppnextAd. An id already cached
     * keeps its existing loader type.
     */
    public void loadInsertAd(Context context, String adUnitId, String placement, boolean isImmediately) {
        getOrCreateAd(adUnitId, AdConstants.AdType.INSERT, MODE_SPLIT, placement).loadInsert(context, isImmediately);
    }

    /**
     * Passes MODE_ALTERNATE, so a first call builds an AdmobAd.
     */
    public void loadInsertAdFallback(Context context, String adUnitId, String placement, boolean isImmediately) {
        getOrCreateAd(adUnitId, AdConstants.AdType.INSERT, MODE_ALTERNATE, placement).loadInsert(context, isImmediately);
    }

    /**
     * Always resolves through the AdMob branch of getOrCreateAd, with the NATIVE type.
     */
    public void loadNativeAd(Context context, String adUnitId, String placement, boolean isImmediately) {
        getOrCreateAd(adUnitId, AdConstants.AdType.NATIVE, MODE_ALTERNATE, placement).loadNative(context, isImmediately);
    }

    /**
     * Preloads only the shortcut-exit insert, under the same cooldown and VIP gate as
     * preloadInsertAds.
     */
    public void preloadBackgroundAds(final Context context) {
        boolean canShow = !isInCooldown() && !VipManager.getInstance().isVip;
        if (!canShow) return;

        if (Prefs.isShortcutExitInsertOpen(true)) {
            int loadMode = Prefs.getShortcutExitAdSource(MODE_ALTERNATE);
            switch (loadMode) {
                case MODE_DEFAULT:
                    FbProxyClient.getInstance().preloadInsert(AdConstants.FbAdUnitId.shortcutInsert, AdConstants.AdPlacement.shortcutExit, new LoadCallback() {
                        @Override
                        public void onNext() {
                            loadInsertAdFallback(context, AdConstants.AdUnitId.shortcutExit, AdConstants.AdPlacement.shortcutExit, true);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case MODE_SPLIT:
                    loadInsertAd(context, AdConstants.AdSlotKeys.shortcutExit, AdConstants.AdPlacement.shortcutExit, true);
                    break;
                default:
                    loadInsertAdFallback(context, AdConstants.AdUnitId.shortcutExit, AdConstants.AdPlacement.shortcutExit, true);
                    break;
            }
        }
    }

    /**
     * Loads the background insert; it does not display it. Its gates match shouldShowCrossPromo
     * except for the 2-second throttle and the installed-package version test.
     */
    public void showBackgroundInsertAd(Context context) {
        // 未满配置的天数时不显示广告
        if ((System.currentTimeMillis() - AdTimeStore.getFirstLaunchTime()) < TimeUnit.DAYS.toMillis(Prefs.getAdFreeDays(1))) {
            return;
        }
        // 会员
        if (VipManager.getInstance().isVip) {
            return;
        }

        // 后台插屏开关
        if (!Prefs.isBackgroundInsertOpen(false)) {
            return;
        }

        // The required gap is the configured interval minus 60 minutes. Example: a 120-minute
        // interval allows loading 60 minutes after the last show. With an interval of 60 minutes
        // or less, the threshold is zero or negative, so this check passes.
        if ((System.currentTimeMillis() - Prefs.getBackgroundInsertShowTime()) < TimeUnit.MINUTES.toMillis(Prefs.getBackgroundInsertIntervalMinutes(AdConstants.DEFAULT_INSERT_INTERVAL_MINUTES)) - TimeUnit.MINUTES.toMillis(60)) {
            return;
        }

        // MODE_SPLIT loads the slot key with isImmediately false. Every other mode preloads
        // through FbProxyClient with empty callbacks.
        int loadMode = Prefs.getBackgroundInsertAdSource(MODE_ALTERNATE);
        switch (loadMode) {
            case MODE_SPLIT:
                loadInsertAd(context, AdConstants.AdSlotKeys.backgroundInsert, AdConstants.AdPlacement.backgroundInsert, false);
                break;
            default:
                FbProxyClient.getInstance().preloadInsert(AdConstants.FbAdUnitId.backgroundInsert, AdConstants.AdPlacement.backgroundInsert, new LoadCallback() {
                    @Override
                    public void onNext() {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
        }
    }

    /**
     * Maps a placement to its split slot key. A null placement, or placements with no slot such as
     * nativeAd and mainBanner, returns null.
     */
    public String getAdIdForPlacement(String placement) {
        String adId = null;
        if (placement != null) {
            if (placement.equals(AdConstants.AdPlacement.banner)) {
                adId = AdConstants.AdSlotKeys.banner;
            } else if (placement.equals(AdConstants.AdPlacement.mainInsert)) {
                adId = AdConstants.AdSlotKeys.mainInsert;
            } else if (placement.equals(AdConstants.AdPlacement.resumeInsert)) {
                adId = AdConstants.AdSlotKeys.resumeInsert;
            } else if (placement.equals(AdConstants.AdPlacement.vappSplashInsert)) {
                adId = AdConstants.AdSlotKeys.vappSplashInsert;
            } else if (placement.equals(AdConstants.AdPlacement.backgroundInsert)) {
                adId = AdConstants.AdSlotKeys.backgroundInsert;
            } else if (placement.equals(AdConstants.AdPlacement.shortcutExit)) {
                adId = AdConstants.AdSlotKeys.shortcutExit;
            }
        }
        return adId;
    }

    /**
     * Maps a placement to its base AdUnitId value, read at call time, so ids replaced by applyAdId
     * are returned. Unknown or null placements give null.
     */
    public String getAdUnitIdForPlacement(String placement) {
        String adId = null;
        if (placement != null) {
            if (placement.equals(AdConstants.AdPlacement.banner)) {
                adId = AdConstants.AdUnitId.banner;
            } else if (placement.equals(AdConstants.AdPlacement.mainInsert)) {
                adId = AdConstants.AdUnitId.mainInsert;
            } else if (placement.equals(AdConstants.AdPlacement.resumeInsert)) {
                adId = AdConstants.AdUnitId.resumeInsert;
            } else if (placement.equals(AdConstants.AdPlacement.vappSplashInsert)) {
                adId = AdConstants.AdUnitId.vappSplashInsert;
            } else if (placement.equals(AdConstants.AdPlacement.nativeAd)) {
                adId = AdConstants.AdUnitId.nativeAd;
            } else if (placement.equals(AdConstants.AdPlacement.backgroundInsert)) {
                adId = AdConstants.AdUnitId.backgroundInsert;
            } else if (placement.equals(AdConstants.AdPlacement.mainBanner)) {
                adId = AdConstants.AdUnitId.mainBanner;
            } else if (placement.equals(AdConstants.AdPlacement.shortcutExit)) {
                adId = AdConstants.AdUnitId.shortcutExit;
            }
        }
        return adId;
    }

    /**
     * The receiver is registered on the application instance. It is not kept, so it stays
     * registered for the life of the process.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The power and boot actions are added to the filter only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        }
        SuperBoostApplication.getInstance().registerReceiver(new BgInsertAdReceiver(), filter);
    }

    /**
     * Read-modify-write of the stored count. Two concurrent calls could both read the same value.
     */
    private void incrementAdShowCount() {
        Prefs.setAdShowCount(Prefs.getAdShowCount() + 1, false);
    }

    /**
     * Must be called before the target package's RESUME broadcast arrives, or the package
     * comparison in VappStateReceiver fails.
     */
    public void setResumeSource(String pkg, int launchVappFrom) {
        resumePkgName = pkg;
        this.launchVappFrom = launchVappFrom;
    }

    /**
     * Persists the id, then applies it to AdConstants at once, so the new value is used without
     * waiting for loadSavedAdIds.
     */
    public static void saveAdId(String key, String adId) {
        PrefUtil.putString(key, adId);
        applyAdId(key, adId);
    }

    /**
     * Null or empty ids are ignored, keeping the current value. Unknown keys are ignored too.
     * mainInsert2, mainInsert3, banner and the native units have no key here, so they cannot be
     * overridden this way.
     */
    public static void applyAdId(String key, String adId) {
        if (!TextUtils.isEmpty(adId)) {
            switch (key) {
                case "ads_id_main_banner":
                    AdConstants.AdUnitId.mainBanner = adId;
                    break;

                case "ads_id_main_insert":
                    AdConstants.AdUnitId.mainInsert = adId;
                    break;

                case "ads_id_app":
                    AdConstants.AdUnitId.appId = adId;
                    break;

                case "ads_id_resume_insert":
                    AdConstants.AdUnitId.resumeInsert = adId;
                    break;

                case "ads_id_background_insert":
                    AdConstants.AdUnitId.backgroundInsert = adId;
                    break;

                case "ads_id_vapp_splash_insert":
                    AdConstants.AdUnitId.vappSplashInsert = adId;
                    break;

                case "ads_id_shortcut_exit":
                    AdConstants.AdUnitId.shortcutExit = adId;
                    break;

                case "ads_id_main_insert_fb":
                    AdConstants.FbAdUnitId.mainInsert = adId;
                    break;

                case "ads_id_vapp_splash_insert_fb":
                    AdConstants.FbAdUnitId.vappSplashInsert = adId;
                    break;

                case "ads_id_resume_insert_fb":
                    AdConstants.FbAdUnitId.resumeInsert = adId;
                    break;

                case "ads_id_background_insert_fb":
                    AdConstants.FbAdUnitId.backgroundInsert = adId;
                    break;

                case "ads_id_shortcut_insert_fb":
                    AdConstants.FbAdUnitId.shortcutInsert = adId;
                    break;
            }

        }
    }

    /**
     * Applies each of the 12 keys that applyAdId handles. A missing preference reads as an empty
     * string, which applyAdId ignores, so the compiled AdConstants defaults stay in place.
     */
    public static void loadSavedAdIds() {
        List<String> keys = new ArrayList<>();
        keys.add("ads_id_main_banner");
        keys.add("ads_id_main_insert");
        keys.add("ads_id_app");
        keys.add("ads_id_resume_insert");
        keys.add("ads_id_background_insert");
        keys.add("ads_id_vapp_splash_insert");
        keys.add("ads_id_shortcut_exit");

        keys.add("ads_id_main_insert_fb");
        keys.add("ads_id_vapp_splash_insert_fb");
        keys.add("ads_id_resume_insert_fb");
        keys.add("ads_id_background_insert_fb");
        keys.add("ads_id_shortcut_insert_fb");

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String adId = PrefUtil.getString(key, "");
            applyAdId(key, adId);
            AppLog.debug(TAG, "key=" + key + " value=" + adId);
        }
    }

    /**
     * Passed to FbProxyClient.showInsert. In this class, onShow is where the AdMob and split
     * fallbacks run.
     */
    public interface ShowCallback {
        void onShow();

        void onClosed();
    }

    /**
     * Passed to FbProxyClient.preloadInsert. In this class, onNext triggers the AdMob fallback
     * loads, and onFinished is never given any work.
     */
    public interface LoadCallback {
        void onNext();

        void onFinished();
    }
}
