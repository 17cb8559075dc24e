/*
 * Keeps one process-wide MmpRa: createInst makes it, getInst returns it while it exists, and
 * freeInstIf ends it. Native callbacks enter through mDelegateCb, which wraps each one as an ICall
 * and posts it through dispatch. The posted runnable later calls every sub-callback registered at
 * that moment. Sub-callbacks should be unregistered before freeInstIf, because closeObj asserts
 * through AssertEx.checkEmptyArr that the list is empty.
 */
package com.renretra.tv.lib.ali_tvidclib.mmp;

import android.os.Handler;
import android.os.Looper;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.LinkedList;

import ali.mmpc.ra.IRaClientNativeCallback;
import ali.mmpc.ra.RaClient;
import ali.mmpc.ra.RaConferenceStatus;
import ali.mmpc.session.p2p.P2PSessionNativeSettings;

/**
 * The process's remote-assistance client. The client gets delegateCb() at init; each of its calls
 * is passed on, on the main thread, to every registered sub-callback. resetDelegateCb drops the
 * calls still queued, so nothing of a finished conference arrives late.
 */
public class MmpRa {

    /**
     * No lock guards this field.
     */
    private static MmpRa mInst;

    public static void createInst() {
        // Creating a second instance without freeing the first is a logic error.
        AssertEx.logic(null == mInst);
        mInst = new MmpRa();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            MmpRa bak = mInst;
            // Cleared before closeObj, so haveInst is already false during the close.
            mInst = null;
            bak.closeObj();
        }
    }

    public static MmpRa getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private final RaClient mRa = new RaClient();
    private final LinkedList<IRaClientNativeCallback> mSubCbs = new LinkedList<>();
    /**
     * Bound to the main looper, so sub-callbacks always run on the main thread, whatever thread
     * the native side calls from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MmpRa() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // Drops queued dispatches first, so none run after close.
        resetDelegateCb();
        AssertEx.checkEmptyArr(mSubCbs.toArray(), "ra sub callbacks");
        mSubCbs.clear();
    }

    public RaClient ra() {
        return mRa;
    }

    public void registerSubCb(IRaClientNativeCallback cb) {
        AssertEx.logic(null != cb);
        // Registering the same callback twice is a logic error, so each callback is called once
        // per event.
        AssertEx.logic("duplicated registered", !mSubCbs.contains(cb));
        mSubCbs.add(cb);
    }

    public void unregisterSubCbIf(IRaClientNativeCallback cb) {
        AssertEx.logic(null != cb);
        // Does nothing for a callback that is not registered.
        mSubCbs.remove(cb);
    }

    public IRaClientNativeCallback delegateCb() {
        return mDelegateCb;
    }

    public void resetDelegateCb() {
        // Removes every runnable still pending on this handler, which means all queued dispatches;
        // a dispatch already running finishes.
        mHandler.removeCallbacksAndMessages(null);
    }

    private interface ICall {
        void call(IRaClientNativeCallback cb);
    }

    /**
     * Calls every sub-callback registered when the call runs, from a snapshot, so one may
     * unregister itself.
     */
    private void dispatch(final ICall call) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable runs, not when it was posted. A callback
                // registered in between still gets the event, and one removed in between does not.
                for (Object cb : mSubCbs.toArray()) {
                    call.call((IRaClientNativeCallback) cb);
                }
            }
        });
    }

    /**
     * Each method captures its arguments and defers the call. onRemoteAssistRawData keeps a
     * reference to bytes, not a copy, so its contents must stay unchanged until dispatch runs.
     */
    private final IRaClientNativeCallback mDelegateCb = new IRaClientNativeCallback() {
        @Override
        public void onIncomingCall(final P2PSessionNativeSettings settings) {
            dispatch(cb -> cb.onIncomingCall(settings));
        }

        @Override
        public void onUserOnline() {
            dispatch(cb -> cb.onUserOnline());
        }

        @Override
        public void onPeerAcceptCall() {
            dispatch(cb -> cb.onPeerAcceptCall());
        }

        @Override
        public void onPeerBusy() {
            dispatch(cb -> cb.onPeerBusy());
        }

        @Override
        public void onCallerCancelTheCall() {
            dispatch(cb -> cb.onCallerCancelTheCall());
        }

        @Override
        public void onDropCallRequest() {
            dispatch(cb -> cb.onDropCallRequest());
        }

        @Override
        public void onQueryClientStatus(final String number, final int status) {
            dispatch(cb -> cb.onQueryClientStatus(number, status));
        }

        @Override
        public void onStopProjectionRequest() {
            dispatch(cb -> cb.onStopProjectionRequest());
        }

        @Override
        public void onConferenceStatus(final RaConferenceStatus status) {
            dispatch(cb -> cb.onConferenceStatus(status));
        }

        @Override
        public void onRemoteAssistRawData(final byte[] bytes, final int len) {
            dispatch(cb -> cb.onRemoteAssistRawData(bytes, len));
        }
    };
}
