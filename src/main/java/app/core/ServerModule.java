package app.core;

import org.json.JSONObject;

/**
 * One module of a config-server request: its name, the data sent with it, and the handler of its
 * reply ({"errno":..,"data":..}), or of (false, null) when there is no reply for it.
 */
public interface ServerModule {
    String getModuleName();

    JSONObject getPostData();

    boolean onResult(boolean result, JSONObject data);
}
