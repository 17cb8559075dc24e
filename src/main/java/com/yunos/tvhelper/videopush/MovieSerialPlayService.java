/*
 * Manages one named remote module over the inter-device channel. open asks IDC to open it and
 * registers an availability listener; when the module comes online, that listener acquires it,
 * hooks a packet listener and tells the caller's ModuleListener. Strings go out through
 * sendStringPacket wrapped as IDCStringPacket, and incoming packets are decoded and handed to the
 * RemotePlayerCallback. The acquired module reference is shared by these paths and cleared when
 * the module goes offline, so sending works only between the online and offline events.
 */
package com.yunos.tvhelper.videopush;

import android.os.RemoteException;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.lib.tvhelperengine.idc.IDC;
import com.yunos.lib.tvhelperengine.idc.IdcCmds;
import com.yunos.lib.tvhelperengine.idc.IdcCommon;
import com.yunos.lib.tvhelperengine.idc.IdcRemoteModule;

import java.lang.ref.WeakReference;

public class MovieSerialPlayService {
    public final String TAG = "VideoPlayer";

    private String mPkgAct;
    private String mExtra;
    private int mVer;
    private String mModuleName = null;
    private IdcRemoteModule mIdcModule;

    /**
     * Held weakly, so the caller must keep its own reference or incoming data is dropped silently.
     */
    private WeakReference<RemotePlayerCallback> mRemotePlayer;
    private ModuleListener mMdouleListener = null;

    MovieSerialPlayService(final String strModuleName, ModuleListener listener) {
        mModuleName = strModuleName;
        mMdouleListener = listener;
    }

    public void setVideoPlayerCallback(RemotePlayerCallback remotePlayer){
        mRemotePlayer = new WeakReference<RemotePlayerCallback>(remotePlayer);
    }
    
    public static interface RemotePlayerCallback {
    	public abstract void onData(String data);
    }

    public void open() {
        IDC.getInst().tryOpenModule(mModuleName, mModuleListener);
    }

    public void close() {
        IDC.getInst().closeModuleIf(mModuleName);
    }

    /**
     * Independent of open: it launches the remote service by its package/activity string with an
     * extra payload, and the module's online event arrives separately through the availability
     * listener.
     */
    public void startPlayService(String strPkgAct, String strExtra, int ver) {
        mPkgAct = strPkgAct;
        mExtra = strExtra;
        mVer = ver;

        Log.i(TAG, "requstPlayer");

        IdcCmds.getInst()
                .launchRemoteService(mPkgAct, mExtra);
    }

    public void sendStringPacket(String strPacket) {
        Log.i(TAG, "strPacket:" + strPacket);
        
        IDCStringPacket packet = new IDCStringPacket(strPacket);
         
        // Null before the module comes online or after it goes offline; in either case the packet
        // is dropped without notice.
        if(mIdcModule != null) {
            mIdcModule.sendVConnPacket(packet);
        }
    }

    public interface ModuleListener {

        public void onModuleOnline();

    }

    private IDC.IIdcModuleAvailabilityListener mModuleListener = new IDC.IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(IdcCommon.IdcModuleKey mkey, int moduleVer) {
            AssertEx.logic(mkey.getName().equals(mModuleName));

            Log.i(TAG, "onModuleOnline module ver: " + moduleVer);

            // The packet listener must be registered on the freshly acquired module so that
            // packets from it reach onRecvPacket.
            mIdcModule = IDC.getInst().acquireModule(mkey);
            
            mIdcModule.registerVConnListener(mVConnListener);
            if (mMdouleListener != null) {
                mMdouleListener.onModuleOnline();
            }
         
        }

        @Override
        public void onModuleOffline(IdcCommon.IdcModuleKey mkey,
                IDC.IdcModuleOfflineReason emOfflineReason) {
            AssertEx.logic(mkey.getName().equals(mModuleName));

            Log.i(TAG, "onModuleOffline offline reason: " + emOfflineReason);
            
            mIdcModule = null;
        }

    };

    private IdcCommon.IIdcVConnListener mVConnListener = new IdcCommon.IIdcVConnListener() {

        @Override
        public void onRecvPacket(byte[] buf) {
            // A fresh packet is decoded here, so if parsing fails the content passed to the
            // callback is null.
            IDCStringPacket packet = new IDCStringPacket();
            try {
                packet.decode(buf);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            RemotePlayerCallback cb = mRemotePlayer != null ? mRemotePlayer.get() : null;

            if (cb != null) {
                cb.onData(packet.getStrConent());
            }
            Log.i(TAG, "onRecvPacket:" + packet.getStrConent());
        }

    };
}
