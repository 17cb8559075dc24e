/*
 * Builds the image loader's display options for each kind of picture. Every set starts from base,
 * which caches in memory and on disk and turns pictures by their EXIF data. Some sets also clear
 * the view before loading, so a reused view shows no old picture while the new one loads.
 */
package com.yunos.tvhelper.universalimageloader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of the image loader for each kind of picture the program shows.
 */
public class UilOpt {

    /**
     * Each call returns a new builder, so the option sets never share state.
     */
    private static DisplayImageOptions.Builder base() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    public static DisplayImageOptions defaultOpt() {
        return base().build();
    }

    public static DisplayImageOptions asOpt() {
        return base().resetViewBeforeLoading(true).build();
    }

    public static DisplayImageOptions nowbarVideoOpt() {
        return base().resetViewBeforeLoading(true).build();
    }

    public static DisplayImageOptions gameStoreOpt1() {
        return base().build();
    }

    public static DisplayImageOptions gameStoreOpt2() {
        return base().build();
    }

    public static DisplayImageOptions gameStoreOpt3() {
        return base().build();
    }

    public static DisplayImageOptions gameStoreOpt4() {
        return base().resetViewBeforeLoading(true).build();
    }

    public static DisplayImageOptions gameStoreOpt5() {
        return base().build();
    }
}
