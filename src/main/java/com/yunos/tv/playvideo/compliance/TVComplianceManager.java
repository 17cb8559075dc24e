/*
 * Singleton that has the compliance library load its stored ability map and domain map from the
 * device.
 */
package com.yunos.tv.playvideo.compliance;

import android.content.Context;

import com.yunos.alitvcompliance.TVCompliance;
import com.yunos.tv.config.BusinessConfig;

/**
 * Loads the compliance maps (allowed abilities and domains) the player follows.
 */
public class TVComplianceManager {
    private static final TVComplianceManager sInstance = new TVComplianceManager();

    public static TVComplianceManager getInstance() {
        return sInstance;
    }

    /** Loads the last maps kept on the device, or the bundled defaults. */
    public void loadComplianceData() {
        Context context = BusinessConfig.getApplicationContext();
        if (context == null) {
            // If the application context is not set yet, nothing is loaded and no error is raised.
            return;
        }
        // The calls are made for their loading effect; their return values are not kept here.
        TVCompliance.getLastAbilityFromLocal(context);
        TVCompliance.getDefaultDomainFromLocal(context);
    }
}
