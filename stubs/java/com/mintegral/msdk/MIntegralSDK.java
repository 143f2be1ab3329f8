/* Stand-in for the Mintegral SDK's MIntegralSDK: init and preload only log. Not the real SDK. */
package com.mintegral.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        Log.d("MIntegralSDK", "init " + config);
    }

    public void preload(Map<String, Object> config) {
        Log.d("MIntegralSDK", "preload " + config);
    }
}
