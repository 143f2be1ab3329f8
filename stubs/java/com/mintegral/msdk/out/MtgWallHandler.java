/* Stand-in for the Mintegral SDK's MtgWallHandler: startWall logs the wall it would open, with its
 * properties. Not the real SDK. */
package com.mintegral.msdk.out;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MtgWallHandler {
    private final Map<String, Object> properties;

    public MtgWallHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void startWall() {
        Log.i("MtgWallHandler", "startWall unit " + properties.get("unit_id") + " properties " + properties);
    }
}
