/*
 * Decides when the rating prompt is due and launches it. shouldShow compares the time since the
 * first recorded launch with the vote days from Prefs and checks a shown flag. show sets that flag
 * and then starts the screen. The rate button opens the app's own store page, because handleClick
 * gets a null jump URL.
 */
package com.talrobex.dualspacf.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrobex.dualspacf.R;
import com.talrobex.dualspacf.application.SuperBoostApplication;
import com.talrobex.dualspacf.base.AdTimeStore;
import com.talrobex.dualspacf.util.AdClickTracker;

import java.util.concurrent.TimeUnit;

import app.core.Prefs;

/**
 * The rating prompt. It is due vote_days days after the first launch and is shown at most once.
 */
public class FiveStarActivity extends Activity {
    private static final int DEFAULT_VOTE_DAYS = 3;

    public static boolean shouldShow() {
        // Example: with vote days 3, the limit is 259,200,000 ms, so a first launch exactly 72
        // hours ago already counts as due.
        return System.currentTimeMillis() - AdTimeStore.getFirstLaunchTime() >= TimeUnit.DAYS.toMillis(Prefs.getVoteDays(DEFAULT_VOTE_DAYS))
                && !Prefs.isFiveStarShown();
    }

    public static void show() {
        // The flag is written before the screen starts, so the prompt counts as shown even if the
        // user closes it without rating.
        Prefs.setFiveStarShown(true);
        Context context = SuperBoostApplication.getContext();
        Intent intent = new Intent(context, FiveStarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.five_star_title);
        setContentView(R.layout.activity_five_star);
        findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdClickTracker.handleClick(FiveStarActivity.this, getPackageName(), null);
                finish();
            }
        });
    }
}
