/*
 * Provides one shared AgooInstance, created lazily through a nested holder class. initAgoo reads
 * VCAliRtcConfig.serverType and branches on whether it is online or prepare, or test.
 */
package com.youku.videochatsdk.agoo;

import android.content.Context;

import com.youku.videochatsdk.utils.VCAliRtcConfig;

public class AgooInstance {

    /**
     * The holder is initialised only on the first getInstance call, and JVM class initialisation
     * makes that single creation thread-safe without locking.
     */
    private static class SingleHolder {
        private static final AgooInstance INSTANCE = new AgooInstance();
    }

    public static AgooInstance getInstance() {
        return SingleHolder.INSTANCE;
    }

    public void initAgoo(Context mContext) {
        if (VCAliRtcConfig.SERVER_TYPE_ONLINE.equals(VCAliRtcConfig.serverType)
                || VCAliRtcConfig.SERVER_TYPE_PREPARE.equals(VCAliRtcConfig.serverType)) {

        } else if (VCAliRtcConfig.SERVER_TYPE_TEST.equals(VCAliRtcConfig.serverType)) {

        }

    }
}
