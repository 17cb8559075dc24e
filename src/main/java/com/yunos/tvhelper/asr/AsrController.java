/*
 * Base controller for one speech-recognition session; it tracks a talk state machine and holds the
 * listeners that link it to the transport. Subclasses override receivePackageFromServer and
 * serverStateChanged. AsrManager wires the send listener and hands the receive listener to
 * ASRVCModule.
 */
package com.yunos.tvhelper.asr;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AsrController {
    private static String TAG = "AsrController";
    protected Context mContext;
    protected Activity mActivity;
    protected AsrListener mAsrListener;
    /**
     * Nothing in this class sets CONNECTED, STARTED or STOPPED; the field is protected so that
     * subclasses drive those transitions.
     */
    protected AsrStateEnum asrState = AsrStateEnum.STATE_NULL;
    protected IVCClientDataReceiveListener mIVCClientDataReceiveListener;

    protected IVCClientDataSendListener mIVCClientDataSendListener;

    protected enum AsrStateEnum {
        STATE_NULL,
        STATE_DISCONNECTED,
        STATE_CONNECTED,
        STATE_STARTING,
        STATE_STARTED,
        STATE_STOPPING,
        STATE_STOPPED
    }

    public AsrController(Context context, Activity activity, AsrListener l) {
        // Init objects
        mContext = context;
        mActivity = activity;
        mAsrListener = l;
        asrState = AsrStateEnum.STATE_DISCONNECTED;
        initIVCClientDataReceive();
    }

    public void release() {
    }

    public void updateParentActivity(Activity parentActivity) {
        mActivity = parentActivity;
    }

    /**
     * Allowed only from STOPPED or CONNECTED, and moves to STARTING. From any other state, such as
     * the initial DISCONNECTED, it logs and returns false.
     */
    public boolean startTalk() {
        if (asrState == AsrStateEnum.STATE_STOPPED || asrState == AsrStateEnum.STATE_CONNECTED) {
            asrState = AsrStateEnum.STATE_STARTING;
            return true;
        } else {
            Log.d(TAG, "startTalk skip in state:" + asrState);
            return false;
        }
    }

    /**
     * Allowed only from STARTED, and moves to STOPPING; otherwise it returns false.
     */
    public boolean stopTalk() {
        if (asrState == AsrStateEnum.STATE_STARTED) {
            asrState = AsrStateEnum.STATE_STOPPING;
            return true;
        } else {
            Log.d(TAG, "stopTalk skip in state:" + asrState);
            return false;
        }
    }

    public boolean isRecordingStarted() {
        return asrState == AsrStateEnum.STATE_STARTED;
    }

    private void initIVCClientDataReceive() {
        // The anonymous listener calls the overridable method, so packets reach whatever subclass
        // override is in place.
        mIVCClientDataReceiveListener = new IVCClientDataReceiveListener() {

            @Override
            public void onReceivePackageFromServer(byte[] data) {
                receivePackageFromServer(data);
            }
        };
    }

    public void serverStateChanged(int state) {
    }

    /**
     * Does nothing here; subclasses handle payloads from the server.
     */
    protected void receivePackageFromServer(byte[] data) {

    }

    public IVCClientDataReceiveListener getVCClientDataReceiveListener() {
        return mIVCClientDataReceiveListener;
    }

    public void setIVCClientDataSendListener(IVCClientDataSendListener listener) {
        mIVCClientDataSendListener = listener;
    }
}
