/* Stand-in for the app-virtualization engine's 64-bit helper (com.lody.virtual, a host program
 * that is not rebuilt). The stand-in runs no 64-bit helper, so it has no running tasks. Not the
 * real engine. */
package com.lody.virtual.server.bit64;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

public class V64BitHelper {
    /** The 64-bit helper's running tasks, at most n of them. */
    public static List<ActivityManager.RunningTaskInfo> a(int n) {
        return new ArrayList<>();
    }
}
