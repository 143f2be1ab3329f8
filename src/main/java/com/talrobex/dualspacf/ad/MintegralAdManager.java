/*
 * Singleton wrapper around the Mintegral SDK. init configures the SDK with the fixed app ID and
 * key, then preloads wall ads on a background thread. showWall opens the offer wall for the same
 * unit with custom colours, and isEnabled reads a preference flag.
 */
package com.talrobex.dualspacf.ad;

import android.content.Context;

import com.talrobex.dualspacf.R;
import com.talrobex.framework.utils.ThreadUtil;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MtgWallHandler;

import java.util.HashMap;
import java.util.Map;

import app.core.Prefs;

public class MintegralAdManager {


    public static final String APP_ID = "YOUR_MINTEGRAL_APP_ID";
    public static final String APP_KEY = "YOUR_MINTEGRAL_APP_KEY";
    public static final String WALL_UNIT_ID = "YOUR_MINTEGRAL_UNIT_ID";


    /**
     * 单例模式
     */
    private static volatile MintegralAdManager instance = null;

    private MintegralAdManager() {

    }

    /**
     * Double-checked locking on a volatile field creates a single instance and publishes it fully
     * to other threads.
     */
    public static MintegralAdManager getInstance() {
        if (instance == null) {
            synchronized (MintegralAdManager.class) {
                if (instance == null) {
                    instance = new MintegralAdManager();
                }
            }
        }
        return instance;

    }


    /**
     * 初始化 SDK 并预加载广告
     */
    public void init(Context context) {
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> configMap = sdk.getMTGConfigurationMap(APP_ID, APP_KEY);
        sdk.init(configMap, context);
        // Preloading is queued only after sdk.init returns, and it goes through the same
        // singleton.
        getInstance().preloadAds();
    }



    public void preloadAds() {
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                Map<String, Object> preloadConfig = new HashMap<String, Object>();
                preloadConfig.put("layout_type", 3);
                preloadConfig.put("unit_id", WALL_UNIT_ID);
                // Asks the SDK to preload three ads for the wall unit.
                preloadConfig.put("ad_num", 3);
                sdk.preload(preloadConfig);
            }
        });

    }




    public void showWall(Context context) {
        Map<String, Object> properties = MtgWallHandler
                .getWallProperties(WALL_UNIT_ID);

        // The title and tab backgrounds are given as colour resource IDs, while the selected tab
        // text colour is a hex string.
        properties.put("wall_title_background_color", R.color.mintegral_green);
        properties.put("wall_tab_background_id", R.color.mintegral_bg_main);
        // 修改 ads中心Tab的字体颜色
        properties.put("wall_tab_selected_text_color", "#000000");

        MtgWallHandler wallHandler = new MtgWallHandler(properties, context);
        wallHandler.startWall();
    }

    public boolean isEnabled() {
        // The flag defaults to true when the preference has never been set.
        return Prefs.isMintegralEnabled(true);
    }
}
