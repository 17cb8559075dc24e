/*
 * Runs Bluetooth LE Wi-Fi configuration through DongleBlePairService: starting sends the saved
 * SSID and secret to the service, and the outcome comes back as a broadcast caught by a receiver
 * registered at construction. The receiver maps the result code to onConfigSucceed or
 * onConfigFail, passing no device id or exception. destroy unregisters that receiver and stops the
 * service's pairing only when no result has arrived yet.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.yunos.tvhelper.ui.dongle.pair.DongleBlePairService;
import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEPairServiceController implements IBLEPairController {

    private static final String TAG = "BLEPairController";

    private Context context;
    private CallBack callBack;
    private String targetApSsid;
    private String targetApSecret;
    private boolean hasResult;
    private boolean isDestroyed;

    public BLEPairServiceController(Context context) {
        this.context = context;
        context.registerReceiver(mPairReceive, new IntentFilter("com.yunos.tv.dongle.action.BLE_PAIR"));
    }

    @Override
    public void saveTargetNetworkConfiguration(String targetSsid, String targetApSecret, int security, boolean hotelMode) {
        // Security and hotel mode are accepted but not kept; only the SSID and secret reach the
        // service.
        this.targetApSsid = targetSsid;
        this.targetApSecret = targetApSecret;
    }

    @Override
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean startConfigNetWork() {
        DongleBlePairService.startPair(context, targetApSsid, targetApSecret);
        // Always reports a start; any failure arrives later as a PAIR_FAIL broadcast.
        return true;
    }

    @Override
    public void destroy() {
        // The receiver is registered once in the constructor, so this should run once per
        // instance.
        context.unregisterReceiver(mPairReceive);
        if (!hasResult) {
            DongleBlePairService.stopPair(context);
        }
        isDestroyed = true;
    }

    private BroadcastReceiver mPairReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || isDestroyed) {
                return;
            }
            // A code other than PAIR_SUCCEED or PAIR_FAIL still sets hasResult, so destroy will
            // not stop the service, but no callback fires.
            int result = intent.getIntExtra("extra_pair_result", -1);
            Log.i(TAG, "mPairReceive result = " + result);
            hasResult = true;
            if (callBack != null) {
                switch (result) {
                    case DongleBlePairService.PAIR_SUCCEED: {
                        callBack.onConfigSucceed(null);
                        break;
                    }
                    case DongleBlePairService.PAIR_FAIL: {
                        callBack.onConfigFail(null);
                        break;
                    }
                }
            }
        }
    };
}
