/*
 * Holder for what the framework gives to the biz interfaces and models it loads; here that is only
 * a Context.
 */
package com.youku.ai.sdk.common.entity;

import android.content.Context;

/**
 * What the framework hands to the biz interfaces and models it loads.
 */
public class FrameworkInfo {
    private Context applicationContext;

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }
}
