/* Stand-in for the app-virtualization engine's apk installer. Not the real engine. The bundled
 * apk is a placeholder, so the stand-in reads an "apk" as a java.util.Properties text with the
 * keys package, versionCode, versionName and application (the application class name). */
package core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ApkInstaller {
    private static final ApkInstaller INSTANCE = new ApkInstaller();

    public interface InstallCallback {
        void onSuccess();

        void onFailure();
    }

    public static ApkInstaller getInstance() {
        return INSTANCE;
    }

    /** Installs into the engine and reports on the caller's thread. */
    public void install(String path, InstallCallback cb) {
        PackageInfo info;
        try (InputStream in = new FileInputStream(path)) {
            Properties apk = new Properties();
            apk.load(in);
            info = new PackageInfo();
            info.packageName = apk.getProperty("package");
            info.versionCode = Integer.parseInt(apk.getProperty("versionCode").trim());
            info.versionName = apk.getProperty("versionName");
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.className = apk.getProperty("application");
        } catch (Exception e) {
            info = null;
        }
        if (info == null || info.packageName == null) {
            cb.onFailure();
            return;
        }
        PackageManagerProxy.getInstance().add(info);
        cb.onSuccess();
    }
}
