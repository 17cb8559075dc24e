/*
 * Holds a static listener list shared by every plugin instance. execute gives each page call to
 * all listeners in order, and each one must filter by action itself.
 */
package com.yunos.tvhelper.ui.h5.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridge plugin for the page's calls to the WVNative plugin (nativeBack): each call goes to every registered listener, which answers through
 * the callback. With no listener the call is not handled.
 */
public class NativePlugin extends WVApiPlugin {

    public interface WVNativeListener {
        void onWVAction(String action, String params, WVCallBackContext callbackContext);
    }

    /**
     * A copy-on-write list, so a listener may register or unregister during execute without
     * disturbing the loop in progress.
     */
    private static final CopyOnWriteArrayList<WVNativeListener> sListeners = new CopyOnWriteArrayList<>();

    public static void registerNativeListener(WVNativeListener listener) {
        // Null and duplicate listeners are ignored, so registering twice still delivers each call
        // once.
        if (null != listener && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterNatvieListener(WVNativeListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        // Returning false tells the bridge nobody took the call.
        if (sListeners.isEmpty()) {
            return false;
        }
        // Every listener gets every action and the result is always true, even if no listener
        // recognizes the action.
        for (WVNativeListener listener : sListeners) {
            listener.onWVAction(action, params, callback);
        }
        return true;
    }
}
