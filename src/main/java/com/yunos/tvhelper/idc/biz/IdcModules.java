/*
 * Tracks three sets of module keys: those the TV announced online, those the app wants with their
 * listeners, and those open now. openIf opens a module only when it is online, wanted, not yet
 * open and the link is established. Whichever of tryOpenModule, an online announcement or
 * onEstablished comes last therefore does the opening. Data packets from the link go to the open
 * module with the matching id. Disconnects and offline announcements close modules but keep the
 * wish, so they reopen when they return.
 */
package com.yunos.tvhelper.idc.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_ModuleAvailability;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnData;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The remote modules of the connected TV. The TV announces each module with an availability
 * packet; a module the app asked for with tryOpenModule is opened (a virtual connection) once it
 * is online, and its listener hears onModuleOnline; it goes offline with the module or the link.
 */
class IdcModules implements IdcPublic.IIdc {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Must be set before any module is both wanted and online, since openIf then reads it.
     */
    private IdcComm mComm;
    /** online modules the TV announced */
    private final HashMap<IdcPublic.IdcModuleKey, IdcPacket_ModuleAvailability> mOnline = new HashMap<>();
    /** modules the app wants */
    private final LinkedHashMap<IdcPublic.IdcModuleKey, IdcPublic.IIdcModuleAvailabilityListener> mWanted = new LinkedHashMap<>();
    private final HashMap<IdcPublic.IdcModuleKey, IdcRemoteModule> mOpen = new HashMap<>();

    void setComm(IdcComm comm) {
        mComm = comm;
    }

    @Override
    public void tryOpenModule(IdcPublic.IdcModuleKey key, IdcPublic.IIdcModuleAvailabilityListener listener) {
        AssertEx.logic(null != key);
        AssertEx.logic(null != listener);
        // Each key may be wanted only once; closeModuleIf must come first before asking again.
        AssertEx.logic("duplicated open: " + key, !mWanted.containsKey(key));
        LogEx.i(tag(), "module: " + key);
        mWanted.put(key, listener);
        openIf(key);
    }

    @Override
    public void tryOpenModule(String name, IdcPublic.IIdcModuleAvailabilityListener listener) {
        tryOpenModule(new IdcPublic.IdcModuleKey(name), listener);
    }

    @Override
    public void closeModuleIf(IdcPublic.IdcModuleKey key) {
        AssertEx.logic(null != key);
        // The wish is dropped and a fin is sent, but the listener is not told onModuleOffline.
        mWanted.remove(key);
        IdcRemoteModule module = mOpen.remove(key);
        if (null != module) {
            LogEx.i(tag(), "close: " + key);
            module.closeObj(true);
        }
    }

    @Override
    public void closeModuleIf(String name) {
        closeModuleIf(new IdcPublic.IdcModuleKey(name));
    }

    @Override
    public boolean isModuleOnline(IdcPublic.IdcModuleKey key) {
        return mOnline.containsKey(key);
    }

    @Override
    public IdcPublic.IIdcRemoteModule acquireModule(IdcPublic.IdcModuleKey key) {
        IdcRemoteModule module = mOpen.get(key);
        AssertEx.logic("module not open: " + key, null != module);
        return module;
    }

    void onEstablished() {
        // The keys are copied first because openIf calls listeners, which may change mWanted; the
        // LinkedHashMap keeps them in request order.
        for (IdcPublic.IdcModuleKey key : mWanted.keySet().toArray(new IdcPublic.IdcModuleKey[0])) {
            openIf(key);
        }
    }

    void onModuleAvailability(IdcPacket_ModuleAvailability packet) {
        IdcPublic.IdcModuleKey key = new IdcPublic.IdcModuleKey(packet.mModuleName, packet.mModuleCategory);
        LogEx.i(tag(), "module " + key + (packet.mIsOnLine ? " online" : " offline"));
        if (packet.mIsOnLine) {
            mOnline.put(key, packet);
            openIf(key);
        } else {
            mOnline.remove(key);
            // No fin is sent for a module the TV itself reported offline.
            offline(key, false);
        }
    }

    void onVConnData(IdcPacket_VConnData packet) {
        // Modules are matched by module id, not by key; the copy lets a module's data handler
        // close modules during the loop.
        for (IdcRemoteModule module : mOpen.values().toArray(new IdcRemoteModule[0])) {
            if (module.getModuleID() == packet.mModuleID) {
                module.onData(packet);
            }
        }
    }

    void onDisconnected() {
        for (IdcPublic.IdcModuleKey key : mOpen.keySet().toArray(new IdcPublic.IdcModuleKey[0])) {
            offline(key, false);
        }
        // mWanted is kept, so wanted modules open again once the TV announces them after the next
        // establish.
        mOnline.clear();
    }

    private void openIf(IdcPublic.IdcModuleKey key) {
        IdcPacket_ModuleAvailability info = mOnline.get(key);
        IdcPublic.IIdcModuleAvailabilityListener listener = mWanted.get(key);
        if (null == info || null == listener || mOpen.containsKey(key) || !mComm.isEstablished()) {
            return;
        }
        IdcRemoteModule module = new IdcRemoteModule(mComm, key, info.mModuleVer, info.mModuleID);
        mOpen.put(key, module);
        // The module is in mOpen before the listener runs, so the listener may call acquireModule
        // at once.
        listener.onModuleOnline(key);
    }

    /** The listener hears onModuleOffline while the module can still be acquired. */
    private void offline(IdcPublic.IdcModuleKey key, boolean sendFin) {
        IdcRemoteModule module = mOpen.get(key);
        if (null == module) {
            return;
        }
        IdcPublic.IIdcModuleAvailabilityListener listener = mWanted.get(key);
        if (null != listener) {
            listener.onModuleOffline(key);
        }
        mOpen.remove(key);
        module.closeObj(sendFin);
    }
}
