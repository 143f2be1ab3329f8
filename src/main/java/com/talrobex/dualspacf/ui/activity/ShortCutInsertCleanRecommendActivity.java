/*
 * Shows a full-screen recommendation for one house ad item. start copies the item's package name,
 * image URL and jump URL into the intent. onCreate loads the image, puts it into the banner layout
 * and makes the whole view clickable. A click opens the jump URL, or the store page when it is
 * empty, records a shortcut click event and closes the screen.
 */
package com.talrobex.dualspacf.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talrobex.dualspacf.R;
import com.talrobex.dualspacf.ad.AdUtils;
import com.talrobex.dualspacf.util.AdClickTracker;

import app.core.AppLog;
import app.core.EventTracker;

/**
 * Full-screen house recommendation showing the cached image of a shortcut AdItem. A click opens
 * the item's target and closes the screen.
 */
public class ShortCutInsertCleanRecommendActivity extends Activity {
    private static final String TAG = "ShortCutRecommend";
    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_IMG_URL = "img_url";
    private static final String EXTRA_JUMP_URL = "jump_url";
    /**
     * This flag is read only for the debug log.
     */
    private static final String EXTRA_IS_RESUME = "is_resume";

    /**
     * Accepts any context because the intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, boolean isResume, AdUtils.AdItem item) {
        Intent intent = new Intent(context, ShortCutInsertCleanRecommendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PACKAGE_NAME, item.packageName);
        intent.putExtra(EXTRA_IMG_URL, item.imgUrl);
        intent.putExtra(EXTRA_JUMP_URL, item.jumpUrl);
        intent.putExtra(EXTRA_IS_RESUME, isResume);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        final String jumpUrl = intent.getStringExtra(EXTRA_JUMP_URL);
        AppLog.debug(TAG, "show " + packageName + " isResume " + intent.getBooleanExtra(EXTRA_IS_RESUME, false));
        // loadBitmap returns its result directly, so this call runs on the main thread inside
        // onCreate. A null bitmap closes the screen before any content view is set.
        Bitmap bitmap = AdUtils.loadBitmap(intent.getStringExtra(EXTRA_IMG_URL));
        if (bitmap == null) {
            finish();
            return;
        }
        // The view is inflated with a null parent, so the root's XML layout params are dropped;
        // setContentView(View) then gives it match-parent size.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_banner_easyclean_recommend, null);
        ((ImageView) view.findViewById(R.id.iv_bg)).setImageBitmap(bitmap);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is opened before the event is tracked and the screen closes. If no
                // store app is found, handleClick logs the error and the screen still closes.
                AdClickTracker.handleClick(ShortCutInsertCleanRecommendActivity.this, packageName, jumpUrl);
                EventTracker.getInstance().track("RECOMMEND_ADS", "recommend_ads_shortcut_click", packageName, false);
                finish();
            }
        });
        setContentView(view);
    }
}
