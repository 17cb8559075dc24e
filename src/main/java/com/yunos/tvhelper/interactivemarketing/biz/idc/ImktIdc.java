/*
 * Per-link singleton that sends interactive-marketing packets over an IDC remote module's virtual
 * connection and routes incoming packets back. A request sent with a callback is stored by its
 * request id. An incoming packet with a matching id goes only to that callback, which is removed
 * first; every other packet is broadcast to the registered packet listeners. createInst must come
 * before getInst, and freeInstIf expects all listeners and pending requests to be gone already,
 * asserting otherwise.
 */
package com.yunos.tvhelper.interactivemarketing.biz.idc;

import android.os.RemoteException;
import android.util.SparseArray;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.interactivemarketing.biz.idc.packet.BaseImktPacket;
import com.yunos.tvhelper.interactivemarketing.biz.idc.packet.ImktPacketFactory;

import java.util.LinkedList;

public class ImktIdc implements IdcPublic.IIdcVConnListener {

    // ref
    private static ImktIdc mInst;

    // member
    private SparseArray<ImktIdcDef.IImktIdcReqCb> mReqCbs = new SparseArray<>();
    private LinkedList<ImktIdcDef.IImktIdcPacketListener> mListeners = new LinkedList<>();

    // inner
    private IdcPublic.IIdcRemoteModule mIdcModule;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst(IdcPublic.IIdcRemoteModule module) {
        // Only one instance may exist at a time, so a second createInst without freeInstIf trips
        // the assertion.
        AssertEx.logic(mInst == null);
        mInst = new ImktIdc(module);
    }

    public static void freeInstIf() {
        if (mInst != null) {
            ImktIdc bak = mInst;
            // The static reference is cleared before closeObj, so haveInst reports false during
            // and after teardown.
            mInst = null;
            bak.closeObj();
        }
    }

    public static ImktIdc getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private ImktIdc(IdcPublic.IIdcRemoteModule module) {
        AssertEx.logic(module != null);
        LogEx.i(tag(), "hit");
        this.mIdcModule = module;
        // Registering for virtual-connection events is what routes received bytes into
        // onRecvPacket.
        this.mIdcModule.registerVConnListener(this);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // imkt idc listener
        if (mListeners.size() > 0) {
            for (ImktIdcDef.IImktIdcPacketListener iter : mListeners) {
                LogEx.e(tag(), "remain req: " + iter);
            }

            mListeners.clear();
            // Leftover listeners are logged and cleared before the assertion, so the list is
            // emptied either way.
            AssertEx.logic("should remove all imkt packet listener", false);
        }

        // pending caller
        if (mReqCbs.size() > 0) {
            for (int i = mReqCbs.size() - 1; i >= 0; --i) {
                LogEx.e(tag(), "remain req: " +String.valueOf(mReqCbs.valueAt(i)));
            }

            mReqCbs.clear();
            AssertEx.logic("should cancel all imkt idc req", false);
        }

        // idc module
        if (mIdcModule != null) {
            this.mIdcModule.unregisterVConnListenerIf(this);
            this.mIdcModule = null;
        }
    }

    public int sendPacket(BaseImktPacket packet, ImktIdcDef.IImktIdcReqCb cb) {
        AssertEx.logic(packet != null);
        AssertEx.logic(cb != null);
        // Request ids must be unique among pending requests, because reusing one would overwrite
        // the earlier callback.
        AssertEx.logic("duplicated req id", mReqCbs.indexOfKey(packet.mReqId) < 0);

        // cache cb
        mReqCbs.put(packet.mReqId, cb);

        mIdcModule.sendVConnPacket(packet);

        return packet.mReqId;
    }

    /**
     * No callback is stored, so a reply to this packet is matched by id only if some other pending
     * request holds that id; otherwise it goes to the packet listeners.
     */
    public void sendPacket(BaseImktPacket packet) {
        mIdcModule.sendVConnPacket(packet);
    }

    public boolean isPendingReq(int reqId) {
        // whether req pending
        return mReqCbs.indexOfKey(reqId) >= 0;
    }

    public boolean isPendingReq(ImktIdcDef.IImktIdcReqCb cb) {
        AssertEx.logic(cb != null);
        return mReqCbs.indexOfValue(cb) >= 0;
    }

    public void cancelReqIf(int reqId) {
        mReqCbs.remove(reqId);
    }

    public void cancelReqIf(ImktIdcDef.IImktIdcReqCb cb) {
        // One callback may be stored under several request ids, so the loop keeps removing entries
        // until indexOfValue finds none.
        while (true) {
            int idx = mReqCbs.indexOfValue(cb);
            if (idx < 0) {
                break;
            }

            mReqCbs.removeAt(idx);
        }
    }

    public void registerPacketListener(ImktIdcDef.IImktIdcPacketListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
    }

    public void unregisterPacketListenerIf(ImktIdcDef.IImktIdcPacketListener listener) {
        AssertEx.logic(listener != null);
        mListeners.remove(listener);
    }

    @Override
    public void onRecvPacket(byte[] buf) {
        try {
            // The buffer is decoded twice: first as a base packet to read mMsgType, then as the
            // concrete type the factory returns, which parses the full payload.
            BaseImktPacket basePacket = new BaseImktPacket();
            if (!basePacket.decode(buf)) {
                LogEx.e(tag(), "decode base packet failed");
                return;
            }

            BaseImktPacket fullPacket = ImktPacketFactory.createRecvPacket(basePacket.mMsgType);
            // Unknown message types are dropped with a warning and are not passed on.
            if (fullPacket == null) {
                LogEx.w(tag(), "discard unrecognized packet: " + basePacket.mMsgType);
                return;
            }

            if (!fullPacket.decode(buf)) {
                LogEx.e(tag(), "decode failed, msg type: " + basePacket.mMsgType);
                return;
            }
            handleRecvPacket(fullPacket);

        } catch (RemoteException e) {
            LogEx.e(tag(), e.toString());
        }
    }

    private void handleRecvPacket(BaseImktPacket packet) {
        AssertEx.logic(packet != null);
        LogEx.d(tag(), packet.toString());

        // pending req cb
        int idx = mReqCbs.indexOfKey(packet.mReqId);
        if (idx >= 0) {
            ImktIdcDef.IImktIdcReqCb cb = mReqCbs.valueAt(idx);
            mReqCbs.removeAt(idx);
            cb.onImktIdcResp(packet);
            return;
        }

        // call sub-listeners on a copy, they may unregister during the callback
        for (Object iter : mListeners.toArray()) {
            ((ImktIdcDef.IImktIdcPacketListener) iter).onRecvImktIdcPacket(packet);
        }
    }

}
