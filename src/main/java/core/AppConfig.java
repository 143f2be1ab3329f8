package core;

import org.json.JSONObject;

import app.core.ServerModule;

public class AppConfig {

    /** Module "getAppConfig": keeps the data object of a good reply (errno 0). */
    public static class ConfigTask implements ServerModule {

        public JSONObject data;

        @Override
        public String getModuleName() {
            return "getAppConfig";
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject data) {
            if (result && data != null && data.optInt("errno") == 0) {
                this.data = data.optJSONObject("data");
            }
            return true;
        }
    }
}
