/*
 * Tracks whether the remote app-store module can be used and reports changes to registered
 * listeners. The constructor launches a remote service and asks IDC to open the module. When the
 * module comes online, an RPM instance is created and asked for the TV system info. Only when that
 * reply arrives does the observer count as available (isAvailable is mSystemInfo != null) and
 * notify listeners. Going offline reverses this. A listener with a positive timeout gets a delayed
 * handler message that calls onRpmAvailableTimeout unless availability or unregistration removes
 * the message first.
 */
package com.yunos.tvhelper.rpm.biz.observer;

import android.os.Handler;
import android.os.Message;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.rpm.biz.main.RPM;

import java.util.LinkedList;

/**
 * <p>RPM observer, detect RPM availability</p>
 */
public class RpmObserver implements RpmPublic.IRpmObserver {

    // base module
    private static final String RPM_MODULE_NAME = "com.yunos.idc.appstore";
    private static final String RPM_SERVICE = "yunos.appstore.startprocessservice";

    // listener list
    private LinkedList<RpmPublic.IRpmAvailListener> mListeners = new LinkedList<RpmPublic.IRpmAvailListener>();

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds the observer, and timeouts are delivered on that thread.
     */
    private ObserverTimeoutHandler mObserverTimeoutHandler = new ObserverTimeoutHandler();


    private static class ObserverTimeoutHandler extends Handler {

        static final int MSG_WHAT_OBSERVER_TIMOUT = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WHAT_OBSERVER_TIMOUT:
                    // msg.obj is the listener that registerAvailListener attached to the message.
                    RpmPublic.IRpmAvailListener l = RpmPublic.IRpmAvailListener.class.cast(msg.obj);
                    l.onRpmAvailableTimeout();
                    break;
            }
        }
    }

    // module availability listener
    private IdcPublic.IIdcModuleAvailabilityListener mModuleAvailListener = new IdcPublic.IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey key) {
            // The RPM instance must exist before the system-info request. Availability waits for
            // the reply, not for the module itself.
            RPM.createInst(IdcApiBu.api().idc().acquireModule(key));
            RPM.getInst().doGetTvSystemInfo(mGetSystemInfoCb);
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey key) {
            // Listeners are notified while mSystemInfo is still set, so getSystemInfo stays valid
            // inside onRpmUnavailable.
            notifyUnavailable();

            mSystemInfo = null;
            // Drops the pending system-info request before RPM is freed, so a late reply does not
            // reach mGetSystemInfoCb.
            RPM.getInst().doCancelByCallback(mGetSystemInfoCb);
            RPM.freeInstIf();
        }
    };

    private SystemInfo mSystemInfo;

    private RpmPublic.RequestCallback.GetSystemInfoCallback mGetSystemInfoCb = new RpmPublic.RequestCallback.GetSystemInfoCallback() {
        @Override
        public void onRequestDone(SystemInfo systemInfo) {
            LogEx.i(tag(), "system info: " + systemInfo);
            // System info is set once per online period; onModuleOffline clears it before the next
            // one.
            AssertEx.logic(mSystemInfo == null);
            mSystemInfo = systemInfo;

            notifyAvailable();
        }
    };

    @Override
	public SystemInfo getSystemInfo() {
        AssertEx.logic("will not available until RPM available", null != mSystemInfo);
        return mSystemInfo;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    // singleton

    private static RpmObserver mInst;

	public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new RpmObserver();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            RpmObserver tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static RpmObserver getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    /**
     * Launching the remote service comes before opening the module, and the module listener drives
     * everything that follows.
     */
    private RpmObserver() {
        IdcApiBu.api().idcCmds().launchRemoteService(RPM_SERVICE, null);
        IdcApiBu.api().idc().tryOpenModule(RPM_MODULE_NAME, mModuleAvailListener);
    }

    /**
     * Leftover listeners are logged and cleared, then the assertion fails. Every listener must be
     * unregistered before freeInstIf.
     */
    private void closeObj() {

        IdcApiBu.api().idc().closeModuleIf(RPM_MODULE_NAME); // base module

        if (!mListeners.isEmpty()) {
            for (RpmPublic.IRpmAvailListener l : mListeners) {
                LogEx.e(tag(), "remain item: " + l);
            }
            mListeners.clear();
            AssertEx.logic("should unregister all listeners", false);
        }
    }

    @Override
    public void registerAvailListener(RpmPublic.IRpmAvailListener listener) {
        AssertEx.logic(null != listener);
        // Registering a listener twice trips this assertion.
        AssertEx.logic("duplicated register", !mListeners.contains(listener));

        mListeners.add(listener);
        // An already available observer answers immediately and starts no timer. Otherwise a
        // timeout of, for example, 3000 fires onRpmAvailableTimeout after 3 s unless availability
        // arrives first.
        if (isAvailable()) {
            listener.onRpmAvailable();
        } else if (listener.getRpmAvailableTimeout() > 0) {
            Message msg = mObserverTimeoutHandler.obtainMessage(ObserverTimeoutHandler.MSG_WHAT_OBSERVER_TIMOUT, listener);
            mObserverTimeoutHandler.sendMessageDelayed(msg, listener.getRpmAvailableTimeout());
        }
    }

    @Override
    public void unregisterAvailListenerIf(RpmPublic.IRpmAvailListener listener) {
        AssertEx.logic(null != listener);
        // Only a listener that was registered gets its timer removed and, if the observer is
        // available, a closing onRpmUnavailable.
        if (mListeners.remove(listener)) {
            mObserverTimeoutHandler.removeMessages(ObserverTimeoutHandler.MSG_WHAT_OBSERVER_TIMOUT, listener);
            if (isAvailable()) {
                listener.onRpmUnavailable();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return null != mSystemInfo;
    }

    private void notifyAvailable() {
        LogEx.i(tag(), "hit");

        // clear all observer no matter reach timeout or not
        mObserverTimeoutHandler.removeMessages(ObserverTimeoutHandler.MSG_WHAT_OBSERVER_TIMOUT);
        
        Object[] listeners = mListeners.toArray();
        for (Object item : listeners) {
            RpmPublic.IRpmAvailListener l = (RpmPublic.IRpmAvailListener) item;
            l.onRpmAvailable(); // not check time out here
        }
    }

    private void notifyUnavailable() {
        LogEx.i(tag(), "hit");

        // abandon ref of those observer weren't reach timeout
        mObserverTimeoutHandler.removeMessages(ObserverTimeoutHandler.MSG_WHAT_OBSERVER_TIMOUT);

        Object[] listeners = mListeners.toArray();
        // Listeners are notified in reverse registration order, the last registered first.
        for (int idx = listeners.length - 1; idx >= 0; idx--) {
            RpmPublic.IRpmAvailListener l = (RpmPublic.IRpmAvailListener) listeners[idx];
            l.onRpmUnavailable(); // not check time out here
        }
    }

}
