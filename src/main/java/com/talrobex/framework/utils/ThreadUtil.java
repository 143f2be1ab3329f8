/*
 * Provides a shared cached thread pool for background work and a main-looper Handler for UI work.
 * execute and runOnWorkThread are identical, as are runOnUiThreadDelayed and postDelayed.
 */
package com.talrobex.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads for background work, and the main looper for UI work.
 */
public class ThreadUtil {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks do not wait behind
     * each other.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void runOnWorkThread(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current message.
        UI_HANDLER.post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        UI_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        UI_HANDLER.postDelayed(runnable, delayMillis);
    }
}
