/*
 * Forwards the engine's tracking events to the helper given at createInst, one call per event on
 * the caller's thread. The single instance lives between createInst and freeInstIf, and getInst
 * asserts that it exists.
 */
package com.yunos.lib.tvhelperengine.usertack;

import android.content.Context;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * The engine's user-tracking events, handed to the app's helper (which commits them to the
 * statistics service).
 */
public class UserTracker {

    public interface IEngHelper_UtEvt {
        void handle_connected(DevInfo info);

        void handle_nowPlayingClick(String type);

        void handle_nowPlayingExpose(String type);
    }

    private static UserTracker mInst;

    private final IEngHelper_UtEvt mHelper;

    public static void createInst(Context ctx, IEngHelper_UtEvt helper) {
        // Asserts that no instance exists, so freeInstIf must come between two createInst calls.
        AssertEx.logic(null == mInst);
        mInst = new UserTracker(helper);
    }

    public static void freeInstIf() {
        mInst = null;
    }

    public static UserTracker getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    private UserTracker(IEngHelper_UtEvt helper) {
        // A null helper fails here, so the notify methods can call it without a check.
        AssertEx.logic(null != helper);
        mHelper = helper;
    }

    /**
     * Each notify is a direct call into the helper, which returns before notify returns.
     */
    public void notify_connected(DevInfo info) {
        mHelper.handle_connected(info);
    }

    public void notify_nowPlayingClick(String type) {
        mHelper.handle_nowPlayingClick(type);
    }

    public void notify_nowPlayingExpose(String type) {
        mHelper.handle_nowPlayingExpose(type);
    }
}
