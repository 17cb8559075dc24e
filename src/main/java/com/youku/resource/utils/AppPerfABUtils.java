/*
 * Reads one boolean switch from the remote config namespace "youku_perf_ab", with false as the
 * default.
 */
package com.youku.resource.utils;

import com.youku.middlewareservice.provider.config.OneConfigProviderProxy;

/**
 * Performance switches: on low-performance setups round corners are turned off.
 */
public class AppPerfABUtils {

    public static boolean isForbidRoundCorner() {
        return OneConfigProviderProxy.getConfig("youku_perf_ab", "forbid_round_corner", false);
    }
}
