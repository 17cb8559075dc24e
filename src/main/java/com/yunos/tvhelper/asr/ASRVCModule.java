/*
 * Bridges speech recognition to a remote device through the IDC connection layer, as a
 * process-wide singleton created with createInst and fetched with getInst. When a device
 * connection succeeds, it asks IDC to open the etao module. Once that module comes online, it
 * acquires it, registers a packet listener and tells AsrManager's server-state listener. Incoming
 * packets are decoded into ASRDataPacket and routed either to the client receive listener or to
 * the view controller. Outgoing data from the controller is wrapped and sent while the module is
 * held.
 */
package com.yunos.tvhelper.asr;

import android.os.RemoteException;
import android.util.Log;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.idc.IDC;
import com.yunos.lib.tvhelperengine.idc.IdcCommon;
import com.yunos.lib.tvhelperengine.idc.IdcRemoteModule;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class ASRVCModule implements IVCClientDataSendListener{
    public static final String TAG = "ASRVCModule";
    private AsrViewController mAsrViewController;
    private IVCClientDataReceiveListener mVCClientDataReceiveListener;
    private static ASRVCModule mInst;
    private IVCServerStateListener mVCServerStateListener;
    public static final String ASR_MODULE_NAME_PRE = "com.yunos.tv.asr:";
    public static final String ETAO_ASR_MODULE_NAME = ASR_MODULE_NAME_PRE + "etao";

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Asserts that no instance exists yet, so calling it twice trips AssertEx.logic.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new ASRVCModule();
    }

    /**
     * Clears the static reference before unregistering, so haveInst already reports false while
     * closeObj runs.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            ASRVCModule bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static ASRVCModule getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    /**
     * True from onModuleOnline until onModuleOffline clears asrModule.
     */
    public boolean isModuleOn() {
        if (null != asrModule) {
            return true;
        } else {
            return false;
        }
    }

    private DevMgrListener mDevMgrListener = new DevMgrListener();
    private ASRVCModule() {
        LogEx.i(tag(), "hit");
        // Registration happens in the constructor, so connection events start arriving as soon as
        // createInst returns.
        DevMgr.getBasicDevMgrInterface().registerListener(mDevMgrListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        DevMgr.getBasicDevMgrInterface().unregisterListener(mDevMgrListener);
    }

    private class DevMgrListener extends DevMgr.BasicDevMgrListener {

        @Override
        public void onStartConnecting(DevInfo dev) {
        }

        @Override
        public void onConnectResult(boolean bSucc) {
            if (bSucc) {
                // Only a successful connect opens the module; the availability listener then
                // reports online or offline for it.
                IDC.getInst().tryOpenModule(ETAO_ASR_MODULE_NAME, mModuleAvailableListener);
            }
        }

        @Override
        public void onConnectionError() {
            // Closes the module only when an IDC instance exists.
            if (IDC.haveInst()) {
                IDC.getInst().closeModuleIf(ETAO_ASR_MODULE_NAME);
            }
        }
    }

    private IdcRemoteModule asrModule = null;
    public void setAsrViewController(AsrViewController asrViewController) {
        mAsrViewController = asrViewController;
    }

    public void setVCClientDataReceiveListener(IVCClientDataReceiveListener listener) {
        mVCClientDataReceiveListener = listener;
    }

    private IDC.IIdcModuleAvailabilityListener mModuleAvailableListener = new IDC.IIdcModuleAvailabilityListener() {

        @Override
        public void onModuleOnline(IdcCommon.IdcModuleKey mkey, int moduleVer) {
            LogEx.i(tag(), "module " + mkey + ", module ver: " + moduleVer);
            // Any module name with the com.yunos.tv.asr: prefix is accepted here, not just the
            // etao one.
            if (mkey.getName().startsWith(ASR_MODULE_NAME_PRE)) {
                // Passing false never creates an AsrManager; if none exists, the previously cached
                // server-state listener, possibly null, is reused.
                AsrManager asrManager = AsrManager.getInstance(null, false);
                if (null != asrManager) {
                    mVCServerStateListener = asrManager.getVCServerStateListener();
                }
                asrModule = IDC.getInst().acquireModule(mkey);
                // From here on, every packet on the module's virtual connection reaches
                // dataListen.
                asrModule.registerVConnListener(dataListen);
                if (null != mVCServerStateListener) {
                    // For the etao name, this makes AsrManager build its controller and wire it to
                    // this module as send and receive listeners.
                    mVCServerStateListener.onServerStateChanged(mkey.getName(), IVCServerStateListener.SERVER_ONLINE);
                }
            }
        }

        @Override
        public void onModuleOffline(IdcCommon.IdcModuleKey mkey,
                                    IDC.IdcModuleOfflineReason emOfflineReason) {

            if (mkey.getName().startsWith(ASR_MODULE_NAME_PRE)) {
                LogEx.w(tag(), "module " + mkey + " offline, reason: " + emOfflineReason);
                AsrManager asrManager = AsrManager.getInstance(null, false);
                if (null != asrManager) {
                    mVCServerStateListener = asrManager.getVCServerStateListener();
                }
                if (null != mVCServerStateListener) {
                    mVCServerStateListener.onServerStateChanged(mkey.getName(), IVCServerStateListener.SERVER_OFFLINE);
                }
                // Cleared after notifying, so onSendPackageToServer drops any later data until the
                // module comes back online.
                asrModule = null;
            }
        }
    };
    private IdcCommon.IIdcVConnListener dataListen = new IdcCommon.IIdcVConnListener() {

        @Override
        public void onRecvPacket(byte[] buf) {

            try {
                ASRDataPacket dataPacket = ASRDataPacket.fromDecode(buf);
                if (dataPacket != null) {
                    handleCommand(dataPacket.mASRName, dataPacket.mData);
                } else {
                    Log.e(TAG, "onClientData, failed to decode buf");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Null or empty data is ignored. Names with the ASR prefix carry controller payloads, which
     * are forwarded as raw bytes. The name ASR_COMMAND, matched in any letter case, carries JSON;
     * a show_recognize_window value of false sends the view controller to the remote-control
     * activity. A missing or non-boolean key, or bad JSON, is silently dropped.
     */
    private void handleCommand(String asrName, String data) {
        if (data != null &&
                !data.isEmpty()) {
            if (asrName.startsWith(ASR_MODULE_NAME_PRE)) {
                if (null != mVCClientDataReceiveListener) {
                    mVCClientDataReceiveListener.onReceivePackageFromServer(data.getBytes());
                } else {
                    Log.e(TAG, "handleCommand: mIVCClientDataReceiveListener is null");
                }
            } else if ("ASR_COMMAND".equalsIgnoreCase(asrName)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean showRecognizeWindow = jsonObject.getBoolean("show_recognize_window");
                    if (!showRecognizeWindow) {
                        if (null != mAsrViewController) {
                            mAsrViewController.jumpToRemoteControlActivity();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void onSendPackageToServer(String moduleName, byte[] data) {
        ASRDataPacket dataPackage = new ASRDataPacket(moduleName, data);
        if (null != asrModule) {
            asrModule.sendVConnPacket(dataPackage);
        }
    }
}
