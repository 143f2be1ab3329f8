/* Stand-in for the app-virtualization engine's client core (com.lody.virtual, a host program that
 * is not rebuilt): only the members the app calls. Not the real engine. */
package com.lody.virtual.client.core;

import core.PackageManagerProxy;

public class h {
    private static final h INSTANCE = new h();

    public static h b() {
        return INSTANCE;
    }

    /** Whether the package is installed in the engine. */
    public boolean i(String pkg) {
        return PackageManagerProxy.getInstance().getPackageInfo(pkg, 0, 0) != null;
    }
}
