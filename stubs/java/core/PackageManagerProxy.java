/* Stand-in for the app-virtualization engine's package service: it keeps the packages installed
 * into the engine (by ApkInstaller), shared by all engine users. Not the real engine. */
package core;

import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

public class PackageManagerProxy {
    private static final PackageManagerProxy INSTANCE = new PackageManagerProxy();

    private final Map<String, PackageInfo> packages = new HashMap<>();

    public static PackageManagerProxy getInstance() {
        return INSTANCE;
    }

    /** The installed package's info, or null when it is not installed. flags are ignored. */
    public synchronized PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        return packages.get(pkg);
    }

    /** Records an installed package, replacing an earlier version. */
    synchronized void add(PackageInfo info) {
        packages.put(info.packageName, info);
    }
}
