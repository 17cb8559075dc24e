/*
 * Owns the link to one TV as a single instance between createInst and freeInstIf. connect logs in
 * through IdcCommunicator; on success it creates IdcCmds and registers a packet listener, then
 * tells the caller. Module availability packets keep mOnline current, and each change reaches the
 * waiter registered for the module's name and the waiter for its category. acquireModule opens at
 * most one IdcRemoteModule per online key, and every path that takes a module offline closes its
 * acquired module before telling the waiters. All shared state is held in plain HashMaps.
 */
package com.yunos.lib.tvhelperengine.idc;

import android.content.Context;

import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_ModuleAvailability;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's link to one TV: connects and logs in (IdcCommunicator), keeps the command channel
 * (IdcCmds) while logged in, and tracks the remote modules the TV announces (module availability
 * packets). A caller waits for a module by name or for every module of a category; once online it
 * acquires the module (a virtual connection to it) and closes it when done.
 */
public class IDC {

    public enum IdcModuleOfflineReason {
        /** the TV took the module offline */
        moduleOffline,
        /** the link to the TV broke or was closed */
        connectionErr;

        /**
         * True only for connectionErr, so a caller can tell a lost link from the TV taking a
         * single module down.
         */
        public boolean isOfflineForErr() {
            return this == connectionErr;
        }
    }

    public interface IIdcModuleAvailabilityListener {
        void onModuleOnline(IdcCommon.IdcModuleKey mkey, int moduleVer);

        void onModuleOffline(IdcCommon.IdcModuleKey mkey, IdcModuleOfflineReason emOfflineReason);
    }

    /**
     * The version and id of an online module as its availability packet gave them; acquireModule
     * passes both to the IdcRemoteModule it builds.
     */
    private static class ModuleInfo {
        IdcCommon.IdcModuleKey mKey;
        int mVer;
        int mID;
    }

    private static IDC mInst;

    public static void createInst(Context ctx) {
        // A second createInst without freeInstIf in between fails this assertion.
        AssertEx.logic(null == mInst);
        mInst = new IDC(ctx);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // mInst is cleared before closeObj runs, so during teardown haveInst already returns
            // false and getInst asserts.
            IDC bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static IDC getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The caller's listener from the last connect; closeObj clears it, so a callback that arrives
     * after teardown is dropped by the null checks.
     */
    private IdcCommon.IIdcCommListener mCommListener;
    /**
     * Set only on login success, and it gates teardown of what login set up: IdcCmds and the
     * registered packet listener.
     */
    private boolean mLoggedIn;
    /** modules online on the TV, by key */
    private final Map<IdcCommon.IdcModuleKey, ModuleInfo> mOnline = new HashMap<IdcCommon.IdcModuleKey, ModuleInfo>();
    /** acquired modules, by key */
    private final Map<IdcCommon.IdcModuleKey, IdcRemoteModule> mAcquired = new HashMap<IdcCommon.IdcModuleKey, IdcRemoteModule>();
    /** waiters by module name */
    private final Map<String, IIdcModuleAvailabilityListener> mModuleListeners = new HashMap<String, IIdcModuleAvailabilityListener>();
    /** waiters by module category */
    private final Map<String, IIdcModuleAvailabilityListener> mCategoryListeners = new HashMap<String, IIdcModuleAvailabilityListener>();

    private IDC(Context ctx) {
        LogEx.i(tag(), "hit");
        // The communicator lives exactly as long as this object, since closeObj frees it.
        IdcCommunicator.createInst(ctx);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // Modules are taken offline before the waiters are cleared, so every waiter hears
        // connectionErr for its modules; the array copy is needed because moduleOffline removes
        // entries from mOnline during the loop.
        for (ModuleInfo info : mOnline.values().toArray(new ModuleInfo[0])) {
            moduleOffline(info.mKey, IdcModuleOfflineReason.connectionErr);
        }
        mModuleListeners.clear();
        mCategoryListeners.clear();
        if (mLoggedIn) {
            // The packet listener is unregistered before IdcCmds and the communicator are freed,
            // so no packet reaches a half-closed object.
            IdcCommunicator.getInst().getIdcConn().unregisterConnectionListenerIf(mModuleAvailListener);
            IdcCmds.freeInstIf();
            mLoggedIn = false;
        }
        IdcCommunicator.freeInstIf();
        mCommListener = null;
    }

    /**
     * Connects to the TV at srvIP; the listener hears the login result or the error. Module
     * announcements are followed from the login on.
     */
    public void connect(String srvIP, IdcCommon.IIdcCommListener listener) {
        AssertEx.logic(StrUtil.isValidStr(srvIP));
        AssertEx.logic(null != listener);
        // A later connect replaces the listener, so only the latest caller hears the result.
        mCommListener = listener;
        IdcCommunicator.getInst().connect(srvIP, new IdcCommon.IIdcCommListener() {
            @Override
            public void onLoginSucc(String remoteIp, IdcPacket_LoginResp resp) {
                // IdcCmds exists and the packet listener is registered before the caller is told
                // of the login, so the caller can send commands and hear modules at once.
                mLoggedIn = true;
                IdcCmds.createInst();
                IdcCommunicator.getInst().getIdcConn().registerConnectionListener(mModuleAvailListener);
                if (null != mCommListener) {
                    mCommListener.onLoginSucc(remoteIp, resp);
                }
            }

            @Override
            public void onError(IdcCommon.IdcErr err) {
                // Errors are only forwarded; mLoggedIn and the module state are left unchanged
                // here.
                if (null != mCommListener) {
                    mCommListener.onError(err);
                }
            }
        });
    }

    public int getServerVersion() {
        return IdcCommunicator.getInst().getServerVersion();
    }

    /**
     * The link itself, for modules that speak raw packets (the remote control).
     */
    public IdcConnection acquireRawIdcConnection() {
        return IdcCommunicator.getInst().getIdcConn();
    }

    /**
     * Waits for the module of that name: told at once if it is online already, then of each
     * change. One waiter per name.
     */
    public void tryOpenModule(String name, IIdcModuleAvailabilityListener listener) {
        AssertEx.logic(StrUtil.isValidStr(name));
        AssertEx.logic(null != listener);
        // Replaces any earlier waiter for the same name; the old one gets no more callbacks.
        mModuleListeners.put(name, listener);
        // Replays the modules already online so a late waiter misses none; several keys can share
        // a name (in different categories), so it may be told more than once.
        for (ModuleInfo info : mOnline.values().toArray(new ModuleInfo[0])) {
            if (name.equals(info.mKey.getName())) {
                listener.onModuleOnline(info.mKey, info.mVer);
            }
        }
    }

    /**
     * Stops waiting for the module of that name and closes it if acquired; the waiter is told it
     * went offline.
     */
    public void closeModuleIf(String name) {
        // The waiter is removed first; only acquired modules are closed and reported, each as
        // connectionErr. The modules stay in mOnline, so a later tryOpenModule is told about them
        // again at once.
        IIdcModuleAvailabilityListener listener = mModuleListeners.remove(name);
        for (IdcCommon.IdcModuleKey key : mAcquired.keySet().toArray(new IdcCommon.IdcModuleKey[0])) {
            if (name.equals(key.getName())) {
                mAcquired.remove(key).closeObj();
                if (null != listener) {
                    listener.onModuleOffline(key, IdcModuleOfflineReason.connectionErr);
                }
            }
        }
    }

    /**
     * Waits for every module of that category, as tryOpenModule does for one name.
     */
    public void tryOpenCategory(String category, IIdcModuleAvailabilityListener listener) {
        AssertEx.logic(StrUtil.isValidStr(category));
        AssertEx.logic(null != listener);
        // Replaces any earlier waiter for that category, as tryOpenModule does for a name.
        mCategoryListeners.put(category, listener);
        for (ModuleInfo info : mOnline.values().toArray(new ModuleInfo[0])) {
            if (category.equals(info.mKey.getCategory())) {
                listener.onModuleOnline(info.mKey, info.mVer);
            }
        }
    }

    /**
     * Only drops the waiter; unlike closeModuleIf it closes no acquired modules.
     */
    public void removeCateogryListenerIf(String category) {
        mCategoryListeners.remove(category);
    }

    /**
     * Opens (once) the virtual connection to an online module.
     */
    public IdcRemoteModule acquireModule(IdcCommon.IdcModuleKey mkey) {
        // Repeated calls return the same object until the module goes offline or closeModuleIf
        // closes it; after that, once the module is online again, a new one is built with its new
        // version and id. A key that is not online fails the assertion.
        AssertEx.logic(null != mkey);
        IdcRemoteModule module = mAcquired.get(mkey);
        if (null == module) {
            ModuleInfo info = mOnline.get(mkey);
            AssertEx.logic("module not online: " + mkey, null != info);
            module = new IdcRemoteModule(mkey, info.mVer, info.mID);
            mAcquired.put(mkey, module);
        }
        return module;
    }

    /**
     * Registered only after login, so module packets before the login are not tracked.
     */
    private final IdcConnection.IIdcConnectionListener mModuleAvailListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection theConn, BaseIdcPacket packet) {
            if (packet instanceof IdcPacket_ModuleAvailability) {
                IdcPacket_ModuleAvailability avail = (IdcPacket_ModuleAvailability) packet;
                // A packet without a valid module name is ignored.
                if (!StrUtil.isValidStr(avail.mModuleName)) {
                    return;
                }
                // The category goes into the key only when it is a valid string; otherwise the
                // single-argument key is used.
                IdcCommon.IdcModuleKey key = StrUtil.isValidStr(avail.mModuleCategory)
                        ? new IdcCommon.IdcModuleKey(avail.mModuleName, avail.mModuleCategory)
                        : new IdcCommon.IdcModuleKey(avail.mModuleName);
                if (avail.mIsOnLine) {
                    moduleOnline(key, avail.mModuleVer, avail.mModuleID);
                } else {
                    // moduleOffline ignores keys that are not online, so a repeated or unknown
                    // offline packet has no effect.
                    moduleOffline(key, IdcModuleOfflineReason.moduleOffline);
                }
            }
        }

        @Override
        public void onError(IdcConnection theConn) {
            // a connection's listeners each leave it on its error
            theConn.unregisterConnectionListenerIf(this);
            // A broken link takes every online module offline with connectionErr; the copy is
            // needed because moduleOffline removes entries from mOnline.
            for (ModuleInfo info : mOnline.values().toArray(new ModuleInfo[0])) {
                moduleOffline(info.mKey, IdcModuleOfflineReason.connectionErr);
            }
        }
    };

    private void moduleOnline(IdcCommon.IdcModuleKey key, int ver, int id) {
        LogEx.i(tag(), "module online: " + key + ", ver: " + ver + ", id: " + id);
        ModuleInfo info = new ModuleInfo();
        info.mKey = key;
        info.mVer = ver;
        info.mID = id;
        // A second online packet for the same key overwrites its version and id in mOnline, but
        // leaves an already acquired module as it is.
        mOnline.put(key, info);
        IIdcModuleAvailabilityListener byName = mModuleListeners.get(key.getName());
        if (null != byName) {
            byName.onModuleOnline(key, ver);
        }
        IIdcModuleAvailabilityListener byCategory = mCategoryListeners.get(key.getCategory());
        if (null != byCategory) {
            byCategory.onModuleOnline(key, ver);
        }
    }

    private void moduleOffline(IdcCommon.IdcModuleKey key, IdcModuleOfflineReason reason) {
        // Only a key that was online goes on, so each waiter hears at most one offline per online.
        if (null == mOnline.remove(key)) {
            return;
        }
        LogEx.i(tag(), "module offline: " + key + ", reason: " + reason);
        // The acquired module is closed and dropped before the waiters are told, so a waiter that
        // calls acquireModule afterwards fails the assertion instead of getting the closed module.
        IdcRemoteModule module = mAcquired.remove(key);
        if (null != module) {
            module.closeObj();
        }
        IIdcModuleAvailabilityListener byName = mModuleListeners.get(key.getName());
        if (null != byName) {
            byName.onModuleOffline(key, reason);
        }
        IIdcModuleAvailabilityListener byCategory = mCategoryListeners.get(key.getCategory());
        if (null != byCategory) {
            byCategory.onModuleOffline(key, reason);
        }
    }
}
