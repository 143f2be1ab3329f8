package core;

public class AppConfig {

    /** Module "getAppConfig": keeps the data object of a good reply (errno 0), as CommonConfig's task does. */
    public static class ConfigTask extends CommonConfig.ConfigTask {

        @Override
        public String getModuleName() {
            return "getAppConfig";
        }
    }
}
