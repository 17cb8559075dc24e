/*
 * Static, mutable player defaults. mContext is fetched once, when the class first loads, so it
 * holds the context available at that moment.
 */
package com.draralor.utils;

import android.content.Context;

import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

/**
 * The player profile the app hands to the native player: its log tag, user agent and context.
 */
public class Profile {
    public static String TAG = "Player";
    public static String User_Agent = "TVHelper-Player";
    public static Context mContext = AppInfoProviderProxy.getAppContext();
}
