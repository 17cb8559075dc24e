/*
 * Runs an Android service that waits for a start-mirror broadcast and then launches a single
 * screen-recording thread, holding a partial wake lock while it is active. On start it builds a
 * receiver, takes the wake lock and registers the receiver, all through the shared
 * HpplayUtil.context, and only when that context is set and no receiver exists yet. The recording
 * thread and its inputs (bit rate, dpi, projection, width, height) live in static HpplayUtil
 * fields, so those must be filled in before the broadcast arrives. onDestroy unregisters the
 * receiver, stops and clears the thread, and releases the wake lock.
 */
package com.hpplay.hpplaylink.mirr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.hpplay.hpplaylink.util.HpplayLog;
import com.hpplay.hpplaylink.util.HpplayUtil;

/**
 * 
 * 启动编码的服务
 */
public class ScreenCastService extends Service {

    /**
     * Acquired by the first onStart that registers the receiver and held until onDestroy; null
     * before then.
     */
    private PowerManager.WakeLock wakeLock;
    protected BroadcastReceiver receiver = null;

    @Override
    public void onStart(Intent intent, int startId) {
        HpplayLog.log("ScreenCastService", "-------onStart--- " + (HpplayUtil.context == null) + "-------"
                + (receiver == null));
        // Once a receiver exists, later start requests do nothing here, so the wake lock is
        // acquired and the receiver registered at most once per service instance.
        if (HpplayUtil.context != null && receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    HpplayLog.log("ScreenCastService", "onReceive action   =    " + action);
                    if (action.equals("com.hpplaysdk.happycast.startmirror")) {
                        startMirror();
                    }
                }
            };
            PowerManager powerManager = (PowerManager) HpplayUtil.context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "com.hpplay.happycast.ScreenCastService");
            wakeLock.acquire();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.hpplaysdk.happycast.startmirror");
            HpplayUtil.context.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onCreate() {
        HpplayLog.log("ScreenCastService", "-------onCreate--- " + (HpplayUtil.context == null));
    }

    /**
     * Synchronized and guarded by the null check, so a second broadcast while a thread is already
     * stored does not start another one.
     */
    public synchronized void startMirror() {
        if (HpplayUtil.recordThread == null) {

            HpplayLog.log(
                    "ScreenCastService",
                    "Util.idcband=" + HpplayUtil.bitRate + ",Util.iDWidth=" + HpplayUtil.width + ",Util.iDHeight="
                            + HpplayUtil.height + ", Util.iDpi=" + HpplayUtil.dpi);

            // bitRate is multiplied by 1024*1024 before it is passed on; for example, a bitRate of
            // 4 gives 4,194,304.
            HpplayUtil.recordThread = new ScreenRecordThread(1024 * 1024 * HpplayUtil.bitRate, HpplayUtil.dpi,
                    HpplayUtil.context, HpplayUtil.projection, HpplayUtil.width, HpplayUtil.height);
            HpplayUtil.recordThread.setPriority(Thread.MAX_PRIORITY);
            // As a daemon, this thread does not by itself keep the process's JVM running.
            HpplayUtil.recordThread.setDaemon(true);
            HpplayUtil.recordThread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HpplayLog.log("ScreenCastService", "-------onDestroy--- " + (HpplayUtil.context == null));

        if (HpplayUtil.context != null && receiver != null) {
            HpplayUtil.context.unregisterReceiver(receiver);
        }
        // The thread is shared through HpplayUtil, so clearing the field here lets a later
        // startMirror build a fresh thread.
        if (HpplayUtil.recordThread != null) {
            HpplayUtil.recordThread.stopRecording();
            HpplayUtil.recordThread = null;
        }

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
