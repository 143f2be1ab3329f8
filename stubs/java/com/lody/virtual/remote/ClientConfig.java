/* Stand-in for the app-virtualization engine's ClientConfig (com.lody.virtual, a host program
 * that is not rebuilt): a running app process's record. Not the real engine. */
package com.lody.virtual.remote;

import android.os.IBinder;

public class ClientConfig {
    /** The binder the app's process publishes, or null when it publishes none. */
    public IBinder g;
}
