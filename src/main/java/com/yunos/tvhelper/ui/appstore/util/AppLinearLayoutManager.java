/*
 * Linear layout manager that reports no support for predictive item animations, so removing rows
 * during an uninstall animation does not run pre-layout passes.
 */
package com.yunos.tvhelper.ui.appstore.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout of the my-apps list. Items are removed while the list animates (uninstall),
 * so predictive animations are off.
 */
public class AppLinearLayoutManager extends LinearLayoutManager {

    public AppLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Returning false means RecyclerView skips the pre-layout pass it would run to predict where
     * items move.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
