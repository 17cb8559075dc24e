/*
 * Process-wide singleton that searches for devices and connects to the first detected device whose
 * name matches a requested name. connect records the name, resets the retry count, registers the
 * traversal listener and starts a search. Each finished detection pass starts another search until
 * the retry limit is reached, then the listener is removed. A name match connects by the device's
 * UUID and stops listening.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tvhelper.devmgr.api.DevmgrApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

public class DevAutoConnector {

    private final static String TAG = "DevAutoConnector";

    private final static int SEARCH_PERIOD = 2000;
    /**
     * With one initial search and up to 4 repeats, at most 5 passes run: after passes 1 to 4 the
     * count goes 0 to 4 and another search starts; after pass 5 the count is 4 and stop is called.
     */
    private final static int MAX_RETRY = 4;
    private int mRetryCount = 0;
    private String mTargetDevNme;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static DevAutoConnector getInstance() {
        return SingleHolder.instance;
    }

    private DevAutoConnector() {}

    /**
     * Returns false at once for an empty name; otherwise it replaces any earlier target and
     * restarts the retry count from zero.
     */
    public boolean connect(String devName) {
        if (TextUtils.isEmpty(devName)) {
            Log.w(TAG, "connect devName null");
            return false;
        }

        mTargetDevNme = devName;
        mRetryCount = 0;

        try {
            // The listener is unregistered before being registered again so a repeated connect
            // call does not leave it registered twice.
            IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListenerEx);
            IdcApiBu.api().idcTraversal().registerTraversalListener(mIdcTraversalListenerEx);
            DevmgrApiBu.api().search();

        } catch (Error e) {
            Log.i(TAG, "has registerTraversalListener", e);

        }
        Log.i(TAG, "start connect devName:" + mTargetDevNme);

        return false;
    }

    private void stop() {
        IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListenerEx);
        // Clearing the target means detections that still arrive cannot match anything.
        mTargetDevNme = null;
    }

    private IdcPublic.IIdcTraversalListener mIdcTraversalListenerEx = new IdcPublic.IIdcTraversalListener() {

        public void onStartDetect() {
            Log.i(TAG, "onStartDetect : " + mRetryCount);
        }

        public void onDetectProgress(int descNtfs, int totalIfCount) {
        }

        public void onFinishDetectIf() {
            Log.i(TAG, "onFinishDetectIf current:" + DevmgrApiBu.api().getCurrentDevIdx());
            if (mRetryCount < MAX_RETRY) {
                mRetryCount++;
                DevmgrApiBu.api().search();
            } else {
                stop();
            }

        }

        public void onDevDetected(IdcPublic.IdcDevInfo devInfo) {
            if (devInfo == null) {
                Log.i(TAG, "onDevDetected IdcDevInfo null");
                return;
            }
            Log.i(TAG, "onDevDetected : "
                    + devInfo.mDevName);

            // The match is exact, case-sensitive string equality on the device name.
            if(!TextUtils.isEmpty(mTargetDevNme) && mTargetDevNme.equals(devInfo.mDevName)){
                Log.i(TAG, "find target device, start connect " + devInfo.mDevName);
                DevmgrApiBu.api().connect(devInfo.mDevUuid);
                stop();
            }
        }
    };

    /**
     * Holder idiom: the instance is created when getInstance is first called, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class SingleHolder {
        private static final DevAutoConnector instance = new DevAutoConnector();
    }
}
