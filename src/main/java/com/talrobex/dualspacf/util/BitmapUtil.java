package com.talrobex.dualspacf.util;

import android.graphics.Bitmap;

public class BitmapUtil {
    /**
     * Scales both sides by factor; null for a null bitmap or a size that rounds to nothing.
     */
    public static Bitmap scale(Bitmap bitmap, float factor) {
        if (bitmap == null) {
            return null;
        }
        int width = Math.round(bitmap.getWidth() * factor);
        int height = Math.round(bitmap.getHeight() * factor);
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
