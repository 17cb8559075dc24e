/*
 * Keeps one lazily created, process-wide list of permission listeners. registerListener adds a
 * listener and calls it at once. notifyChanged calls every listener that was registered when it
 * started.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.permission;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.LinkedList;

/**
 * Passes permission changes on to listeners. A listener is called once while it registers, so it
 * can act at once when the permission is already granted; it may unregister from its callback.
 */
public class PermissionObserver {
    private static PermissionObserver mInst;

    public static PermissionObserver getInst() {
        if (mInst == null) {
            mInst = new PermissionObserver();
        }
        return mInst;
    }

    private final LinkedList<PermissionDef.IPermissionChangeListener> mListeners = new LinkedList<>();

    public void registerListener(PermissionDef.IPermissionChangeListener listener) {
        AssertEx.logic(listener != null);
        // Registering the same listener twice fails the assertion.
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
        listener.onPermissionChanged();
    }

    public void unregisterListenerIf(PermissionDef.IPermissionChangeListener listener) {
        AssertEx.logic(listener != null);
        // Removing a listener that is not registered does nothing.
        mListeners.remove(listener);
    }

    public void notifyChanged() {
        LogEx.i("PermissionObserver", "listener count: " + mListeners.size());
        // Iterates over a copy, so a listener may unregister itself or register another inside its
        // callback without breaking the loop; a listener added during the loop is not called by
        // this loop.
        for (Object obj : mListeners.toArray()) {
            ((PermissionDef.IPermissionChangeListener) obj).onPermissionChanged();
        }
    }
}
