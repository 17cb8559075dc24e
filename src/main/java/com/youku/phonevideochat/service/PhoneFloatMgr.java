/*
 * Starts and stops the floating-window service, addressed by class name inside the app's own
 * package, through the application context from VCAliRtcConfig. startFloatService binds it with
 * BIND_AUTO_CREATE and passes the caller's bundle as extras. stopFloatService unbinds the same
 * shared connection and then stops the service. The connection callbacks only log.
 */
package com.youku.phonevideochat.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.utils.VCLog;

public class PhoneFloatMgr {

    private static String TAG = "PhoneFloatMgr";

    private PhoneFloatMgr() {

    }

    public static PhoneFloatMgr getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final PhoneFloatMgr INSTANCE = new PhoneFloatMgr();
    }


    public void stopFloatService() {
        VCLog.d(TAG, "stopFloatService result");
        try {
            // If conn is not currently bound, unbindService throws, and because stopService
            // follows in the same try it is then skipped; the exception is only logged.
            VCAliRtcConfig.getApplicationContext().unbindService(conn);
            Intent intent = new Intent();
            intent.setClassName(VCAliRtcConfig.getApplicationContext().getPackageName(),
                    "com.youku.phonevideochat.service.PhoneFloatingWindowsService");
            VCAliRtcConfig.getApplicationContext().stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            VCLog.d(TAG, "stopFloatService exception : " + e.getMessage());
        }
    }

    public void startFloatService(Bundle bundle) {
        Intent intent = new Intent();
        intent.setClassName(VCAliRtcConfig.getApplicationContext().getPackageName(),
                "com.youku.phonevideochat.service.PhoneFloatingWindowsService");
        intent.putExtras(bundle);
        // The service is bound rather than started, and BIND_AUTO_CREATE creates it when it is not
        // running; a false result means the bind did not succeed, and it is only logged.
        boolean result = VCAliRtcConfig.getApplicationContext().getApplicationContext().bindService(intent, conn, Service.BIND_AUTO_CREATE);
        VCLog.d(TAG, "startFloatService result : " + result);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VCLog.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            VCLog.d(TAG, "onServiceDisconnected");
        }
    };


}
