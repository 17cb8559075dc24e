/*
 * Runs as a sticky Android service that, for each start intent carrying a url and a
 * resourceIdentifier, starts a background daemon thread to upload the stored statistics records
 * for that identifier. A static lock table keyed "Lock_" plus the identifier blocks a second
 * upload for the same identifier for 180 seconds, and the thread clears its own key through
 * onUploadComplete when it ends. The thread builds record packages from RecordManager and posts
 * them. On a successful reply it releases each package and removes its file names from the upload
 * properties, and on failure it backs off. When the thread finishes it clears the upload
 * properties, resets the ISYRunning flag and stops the service.
 */
package com.taobao.statistic.module.data;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.taobao.statistic.core.StatConfig;
import com.taobao.statistic.core.UTLog;
import com.taobao.statistic.core.UploadParams;
import com.taobao.statistic.core.storage.PersistentProperties;
import com.taobao.statistic.module.record.RecordManager;
import com.taobao.statistic.net.response.ResultValidator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.usertrack.android.utils.StringUtils;

public class Yolanda extends Service implements UploadCompleteListener {
    /**
     * Shared by every instance in the process, it maps lock keys to the time their upload started.
     */
    private static Hashtable<String, UploadLock> uploadLocks = new Hashtable<>();
    private UploadThread uploadThread = null;
    private boolean logEnabled = false;
    private String logPrefix = "TBSEngine:";
    /**
     * This is the key this instance put into uploadLocks; it stays null when no upload was
     * started, so onUploadComplete then removes nothing.
     */
    private String lockKey = null;

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopService() {
        if (this.logEnabled) {
            Log.i("BackgroundUpload", this.logPrefix + "StopSelf");
        }
        stopSelf();
    }

    /**
     * Reloads the properties from storage before reading them, so keys committed by the upload
     * thread are seen. The result is an empty list, never null, when the config, the properties or
     * the map is missing, and empty keys are skipped.
     */
    public static ArrayList<String> collectUploadKeys(StatConfig classicConfig) {
        ArrayList<String> keys = new ArrayList<>();
        if (classicConfig != null) {
            PersistentProperties properties = classicConfig.getUploadProperties();
            if (properties != null) {
                properties.reload();
                HashMap<String, ?> ps = (HashMap<String, ?>) properties.getAll();
                if (ps != null) {
                    for (Map.Entry<String, ?> entry : ps.entrySet()) {
                        String key = entry.getKey();
                        if (!StringUtils.isEmpty(key)) {
                            keys.add(key);
                        }
                    }
                }
            }
        }
        return keys;
    }

    @Override // android.app.Service
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override // android.app.Service
    @SuppressLint({"Override"})
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // start may bring a null intent, which handleIntent turns into an immediate stop.
        return START_STICKY;
    }

    /**
     * An intent missing url or resourceIdentifier, an empty url, or a held lock all end in
     * stopService; only a started upload returns early and leaves stopping to the thread.
     */
    void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("url") && intent.hasExtra("resourceIdentifier")) {
            boolean enableDelayStrategy = false;
            // When the extra is absent, logEnabled keeps its value from an earlier intent.
            if (intent.hasExtra("logSwitch")) {
                this.logEnabled = intent.getBooleanExtra("logSwitch", false);
            }
            if (intent.hasExtra("isDev") && intent.getBooleanExtra("isDev", false)) {
                UTLog.setDebug(true);
            }
            // Only the presence of the extra matters; its boolean value is ignored.
            if (intent.hasExtra("delay")) {
                enableDelayStrategy = true;
            }
            String url = intent.getStringExtra("url");
            String resourceIdentifier = intent.getStringExtra("resourceIdentifier");
            if (!StringUtils.isEmpty(resourceIdentifier)) {
                this.logPrefix = String.format("TBSEngine(%s):", resourceIdentifier);
            }
            if (this.logEnabled) {
                Log.i("BackgroundUpload", this.logPrefix + "ResourceIdentifier-->" + resourceIdentifier);
            }
            if (!StringUtils.isEmpty(url)) {
                boolean isLock = true;
                // A null identifier still makes a key ("Lock_null"), so all such intents share one
                // lock.
                String key = "Lock_" + resourceIdentifier;
                synchronized (uploadLocks) {
                    // Only one upload per resource identifier may run within three minutes.
                    if (uploadLocks.containsKey(key)) {
                        UploadLock lock = uploadLocks.get(key);
                        if (lock != null) {
                            long now = System.currentTimeMillis();
                            // Example: a lock created at 100000 ms blocks starts until now reaches
                            // 280000; at exactly 280000 the difference is 180000, so the stale
                            // entry is removed and a new one is put.
                            if (now - lock.getCreateTime() < 180000) {
                                isLock = false;
                            } else if (now - lock.getCreateTime() >= 180000) {
                                uploadLocks.remove(key);
                            }
                        }
                    }
                    if (isLock) {
                        if (this.logEnabled) {
                            Log.i("BackgroundUpload", this.logPrefix + "StartUploadThread");
                        }
                        // The lock is stored inside the synchronized block, so another intent for
                        // the same key sees it before this thread starts.
                        this.lockKey = key;
                        uploadLocks.put(key, new UploadLock("", System.currentTimeMillis()));
                        this.uploadThread = new UploadThread(url, resourceIdentifier, enableDelayStrategy);
                        this.uploadThread.setCompleteListener(this);
                        this.uploadThread.setDaemon(true);
                        this.uploadThread.start();
                        return;
                    } else if (this.logEnabled) {
                        Log.i("BackgroundUpload", this.logPrefix + "Within three minutes,you can not start the background service multiple times for the same resource identification upload.");
                    }
                }
            }
        }
        stopService();
    }

    /**
     * Owns a StatConfig of its own, built under a path that ends with the package name. run
     * releases it and sets it to null at the end, so each thread object must run only once.
     */
    private class UploadThread extends Thread {
        private int backoffMillis = 1000;
        private String uploadUrl = "";
        private RecordManager recordManager = null;
        private StatConfig config = null;
        private UploadCompleteListener listener = null;

        public UploadThread(String url, String resourceIdentifier, boolean delay) {
            this.uploadUrl = url;
            this.config = new StatConfig(Yolanda.this, resourceIdentifier, ".UTSystemConfig" + File.separator + Yolanda.this.getPackageName());
            UploadParams uploadParams = null;
            // Without the delay flag, RecordManager receives null UploadParams.
            if (delay) {
                uploadParams = new UploadParams();
                uploadParams.setDelay(true);
            }
            this.recordManager = new RecordManager(this.config, uploadParams);
        }

        public void setCompleteListener(UploadCompleteListener l) {
            this.listener = l;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            long startTime = System.currentTimeMillis();
            int uploadStatus = -1;
            PersistentProperties updateProperties = this.config.getUploadProperties();
            RecordManager.RecordPackage recordPackage = null;
            // The loop ends 60 s after start (checked only here), when no package can be built, or
            // once the backoff passes 2000 ms. A successful upload goes straight to the next round
            // without sleeping or growing the backoff.
            while (System.currentTimeMillis() - startTime <= 60000L && this.recordManager != null) {
                if (recordPackage == null) {
                    // A package that failed is kept and sent again; a new one is built only after
                    // a success sets recordPackage back to null.
                    recordPackage = this.recordManager.buildPackage(true, Yolanda.collectUploadKeys(this.config));
                }
                if (recordPackage == null) {
                    break;
                }
                byte[] data = recordPackage.getData();
                // A package with no data is not sent and not released; that round counts as a
                // failure.
                if (data != null && data.length > 0) {
                    if (Yolanda.this.logEnabled) {
                        Log.i("BackgroundUpload", Yolanda.this.logPrefix + "UploadSize-->" + data.length);
                        if (recordPackage.getHandlers() != null) {
                            for (String fname : recordPackage.getHandlers()) {
                                UTLog.log(2, "BackgroundUpload", "Upload:" + fname);
                            }
                        }
                    }
                    Map<String, Object> param = new HashMap<>();
                    param.put("resources", data);
                    byte[] result = UploadRequester.request(2, this.uploadUrl, param);
                    if (result != null && result.length > 0) {
                        String resultStr = null;
                        try {
                            resultStr = new String(result, 0, result.length, "UTF-8");
                            if (Yolanda.this.logEnabled) {
                                Log.i("BackgroundUpload", Yolanda.this.logPrefix + resultStr);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (ResultValidator.isSuccess(resultStr)) {
                            List<String> filenames = recordPackage.getHandlers();
                            this.recordManager.releasePackage(recordPackage);
                            if (Yolanda.this.logEnabled) {
                                Log.i("BackgroundUpload", Yolanda.this.logPrefix + "ReleaseRecordPackage");
                            }
                            // The properties are reloaded before the uploaded file names are
                            // removed, so the next collectUploadKeys call no longer lists them.
                            if (!(updateProperties == null || filenames == null || filenames.size() <= 0)) {
                                updateProperties.reload();
                                for (String fname : filenames) {
                                    updateProperties.remove(fname);
                                }
                                updateProperties.commit();
                            }
                            uploadStatus = 1;
                            recordPackage = null;
                            continue;
                        }
                        if (uploadStatus == 1 || uploadStatus == -1) {
                            uploadStatus = 0;
                        }
                    }
                }
                try {
                    // Backoff trace: sleeps of 1000, 2000, then 4000 ms; after the 4000 ms sleep
                    // the value is above 2000 and the loop breaks. That allows at most three
                    // failed rounds, about 7 s of sleep.
                    sleep(this.backoffMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (this.backoffMillis > 2000) {
                    break;
                }
                this.backoffMillis *= 2;
            }
            // Runs however the loop ended, so the upload properties are always emptied, including
            // entries for packages that were never uploaded.
            if (updateProperties != null) {
                updateProperties.clear();
                updateProperties.commit();
            }
            PersistentProperties properties = this.config.getCommonProperties();
            if (properties != null) {
                properties.putLong("ISYRunning", 0L);
                properties.commit();
                UTLog.log(2, "BackgroundUpload", "set ISYRunning=0l");
            }
            // The listener is called before stopService, so the lock is removed before the service
            // stops itself.
            this.config.release();
            this.config = null;
            if (this.listener != null) {
                this.listener.onUploadComplete();
            }
            Yolanda.this.stopService();
        }
    }

    @Override // com.taobao.statistic.module.data.UploadCompleteListener
    public void onUploadComplete() {
        // Only the key this instance stored is removed.
        if (!StringUtils.isEmpty(this.lockKey) && uploadLocks.containsKey(this.lockKey)) {
            uploadLocks.remove(this.lockKey);
            if (this.logEnabled) {
                Log.i("BackgroundUpload", this.logPrefix + "Remove Background Upload Lock:" + this.lockKey);
            }
        }
    }
}
