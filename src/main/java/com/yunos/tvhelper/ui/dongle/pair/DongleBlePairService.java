/*
 * Runs a Bluetooth LE network configuration through DongleBlePairManager and broadcasts its
 * outcome. startPair starts the service with an SSID and password; onStartCommand saves them with
 * security -1 and hotel mode off, then starts configuration. stopPair sends a BLE_OPTION_ACTION
 * broadcast that the receiver registered in onCreate turns into stopping the manager and the
 * service. The manager reports back through PairCallBack: success and failure broadcast
 * PAIR_ACTION with EXTRA_PAIR_RESULT set to PAIR_SUCCEED or PAIR_FAIL, onPairEnd stops the manager
 * and the service, and onDestroy destroys the manager and unregisters the receiver.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

public class DongleBlePairService extends Service implements DongleBlePairManager.PairCallBack {

    private static final String TAG = "DongleBlePairService";

    /**
     * The option extra tells the start intent and the stop broadcast apart; a missing option reads
     * as -1.
     */
    private static final String EXTRA_OPTION = "extra_option";
    private static final int OPTION_PAIR = 1;
    private static final int OPTION_CANCEL = 2;

    private static final String EXTRA_SSID = "extra_ssid";
    private static final String EXTRA_PASSWORD = "extra_password";
    public static final String EXTRA_PAIR_RESULT = "extra_pair_result";
    public static final int PAIR_SUCCEED = 1;
    public static final int PAIR_FAIL = 2;
    public static final String BLE_OPTION_ACTION = "com.yunos.tv.dongle.action.BLE_OPTION_ACTION";
    public static final String PAIR_ACTION = "com.yunos.tv.dongle.action.BLE_PAIR";

    private DongleBlePairManager blePairManager;

    @Override
    public void onCreate() {
        super.onCreate();

        blePairManager = new DongleBlePairManager(this);
        blePairManager.setCallBack(this);

        IntentFilter stopFilter = new IntentFilter(BLE_OPTION_ACTION);
        registerReceiver(stopReceiver, stopFilter);

        Log.i(TAG, "onCreate");

    }

    /**
     * A null or empty SSID returns false without starting the service; the password is passed
     * through as given, even if empty.
     */
    public static boolean startPair(Context context, String ssid, String password) {
        Log.i(TAG, "startPair");
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        Intent intent = new Intent(context, DongleBlePairService.class);
        intent.putExtra(EXTRA_OPTION, OPTION_PAIR);
        intent.putExtra(EXTRA_SSID, ssid);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startService(intent);

        return true;
    }

    public static void stopPair(Context context) {
        Log.i(TAG, "stopPair");

        // Sent as a broadcast rather than a service start, so it reaches the running service only
        // through stopReceiver's action filter.
        Intent intent = new Intent(BLE_OPTION_ACTION);
        intent.putExtra(EXTRA_OPTION, OPTION_CANCEL);
        context.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing manager is skipped; the base class's return value decides
        // whether the system restarts the service.
        if ((intent != null) && (blePairManager != null)) {
            int option = intent.getIntExtra(EXTRA_OPTION, -1);
            Log.i(TAG, "onStartCommand option = " + option);
            switch (option) {
            case OPTION_PAIR:
                String ssid = intent.getStringExtra(EXTRA_SSID);
                String password = intent.getStringExtra(EXTRA_PASSWORD);

                blePairManager.saveTargetNetworkConfiguration(ssid, password, -1, false);
                blePairManager.startConfigNetWork();
                break;
            // Every option other than OPTION_PAIR, including a missing one, is ignored.
            default:
                break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int option = intent.getIntExtra(EXTRA_OPTION, -1);
                // The manager is stopped only for OPTION_CANCEL, but any non-null broadcast with
                // this action stops the service.
                if ((option == OPTION_CANCEL) && (blePairManager != null)) {
                    blePairManager.stop();
                }
                stopSelf();

                Log.i(TAG, "onReceive option = " + option);
            }
        }
    };

    @Override
    public void onPairFail(Exception e) {
        Log.i(TAG, "onPairFail " + e);
        Intent intent = new Intent(PAIR_ACTION);
        intent.putExtra(EXTRA_PAIR_RESULT, PAIR_FAIL);
        sendBroadcast(intent);
    }

    @Override
    public void onPairSucceed(String s) {
        Log.i(TAG, "onPairSucceed");
        Intent intent = new Intent(PAIR_ACTION);
        intent.putExtra(EXTRA_PAIR_RESULT, PAIR_SUCCEED);
        sendBroadcast(intent);
    }

    @Override
    public void onPairEnd() {
        if (blePairManager != null) {
            blePairManager.stop();
        }

        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy");
        if (blePairManager != null) {
            blePairManager.destroy();
        }
        // Matches the registration in onCreate, so the receiver is released exactly when the
        // service ends.
        unregisterReceiver(stopReceiver);
    }
}
