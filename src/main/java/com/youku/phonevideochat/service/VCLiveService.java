/*
 * Background service that, on creation, initialises AccsJobProcess and the ACCS job with the
 * application context. It asks to be restarted after being killed and starts itself again from
 * onDestroy, so it keeps running. Binding is not supported: onBind returns null.
 */
package com.youku.phonevideochat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.youku.videochatsdk.accs.ACCSJob;

public class VCLiveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("VCBR", "onCreate");
        initAccs();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("VCBR", "onStartCommand");
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    private void initAccs() {
        Log.d("VCBR", "startAService");
        AccsJobProcess.getInstance().init(getApplicationContext());
        ACCSJob.getInstance().setContext(getApplicationContext());
        ACCSJob.getInstance().init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("VCBR", "startAService");
        // Starting the service again from onDestroy brings it straight back after it is stopped.
        startService();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    private void startService() {
        Log.d("VCBR", "startService");
        Intent intent = new Intent(this, VCLiveService.class);
        // The intent already names this class, so the action string only labels it.
        intent.setAction("com.youku.ottvideochat.service.VCLiveService");
        getApplicationContext().startService(intent);
    }
}
