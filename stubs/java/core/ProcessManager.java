/* Stand-in for the app-virtualization engine's process service. Not the real engine. An installed
 * package's process is started on first request and kept; the proxy app's process
 * (com.talrobex.superclean) publishes its ad service, other processes publish nothing. */
package core;

import com.lody.virtual.remote.ClientConfig;
import com.talrobex.superclean.AdProxyService;

import java.util.HashMap;
import java.util.Map;

public class ProcessManager {
    private static final ProcessManager INSTANCE = new ProcessManager();

    private final Map<String, ClientConfig> processes = new HashMap<>();

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    /** The running process of the package, or null when the package is not installed. */
    public synchronized ClientConfig getClientConfig(String pkg, String processName, int userId) {
        if (PackageManagerProxy.getInstance().getPackageInfo(pkg, 0, userId) == null) {
            return null;
        }
        String name = userId + "/" + pkg + "/" + processName;
        ClientConfig config = processes.get(name);
        if (config == null) {
            config = new ClientConfig();
            if ("com.talrobex.superclean".equals(pkg)) {
                config.g = new AdProxyService();
            }
            processes.put(name, config);
        }
        return config;
    }
}
