package com.talrobex.dualspacf.util;

import com.talrobex.dualspacf.R;
import com.talrobex.dualspacf.application.SuperBoostApplication;

/**
 * The app's switch for the whole ad module, the bool resource ad_enabled.
 */
public class AdSupport {
    public static boolean isAdEnabled() {
        return SuperBoostApplication.getContext().getResources().getBoolean(R.bool.ad_enabled);
    }
}
