package com.talrobex.framework.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.AppLog;

public class FileUtils {
    /**
     * Copies an asset to destPath, replacing what is there. Returns whether the copy succeeded.
     */
    public static boolean copyAssetFile(Context context, String assetPath, String destPath) {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(destPath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            AppLog.error("FileUtils", e);
            return false;
        }
    }

    /**
     * Copies the rest of in to out; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
