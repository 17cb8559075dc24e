/*
 * Singleton front for the CloudUUID library: it reads the current cloud UUID, substituting
 * DEFAULT_UUID when the library throws or returns empty, so isDefaultUUID tells whether a real
 * UUID exists yet. initDModeUUID initializes the library and reports success at once on the
 * calling thread. asyncInitDModeUUID posts a GenerateUUIDRunnable to the thread pool, which starts
 * generation with itself as listener and forwards the outcome to the caller's callback in
 * onCompleted.
 */
package com.yunos.tv.dmode;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.youku.android.mws.provider.threadpool.ThreadProviderProxy;
import com.yunos.tvtaobao.uuid.CloudUUID;
import com.yunos.tvtaobao.uuid.IUUIDListener;

import java.util.concurrent.CountDownLatch;

public class UUIDManager {
    private static final String TAG = "UUIDManager";
    public static final String DEFAULT_UUID = "32CF0BD8B69435E2FAADECD2CCD0D3FC";

    private static UUIDManager mInstance = null;
    public static UUIDManager getInstance() {
        if (mInstance == null) {
            synchronized (UUIDManager.class) {
                if (mInstance == null) {
                    mInstance = new UUIDManager();
                }
            }
        }
        return mInstance;
    }


    public boolean hasDModeUUID() {
        return !TextUtils.isEmpty(getDModeCloudUUID());
    }

    /**
     * Library exceptions are swallowed, so a failing library looks the same as a device with no
     * UUID yet.
     */
    public String getDModeCloudUUID() {
        String res = null;
        try {
            res = CloudUUID.getCloudUUID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(res)){
            res = DEFAULT_UUID;
        }
        return res;
    }

    public boolean isDefaultUUID() {
        String uuid = getDModeCloudUUID();
        return (!TextUtils.isEmpty(uuid) && uuid.equalsIgnoreCase(DEFAULT_UUID));
    }

    public interface IDModeUUIDCallback {
        public void onProcessCallback(boolean ret);
    }

    /**
     * Passes true whether or not a real UUID exists; a null callback is allowed.
     */
    public void initDModeUUID(Context context,IDModeUUIDCallback callback) {
        CloudUUID.init(context, AliTvConfig.getInstance().isDebug);
        CloudUUID.setAndroidOnly(true);
        String uuid = getDModeCloudUUID();
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "initDModeUUID uuid = " + uuid);
        }
        if (callback != null) {
            callback.onProcessCallback(true);
        }
    }

    /**
     * The latch is set to null, so onCompleted reports through the callback, which receives error
     * == 0.
     */
    public void asyncInitDModeUUID(Context context,IDModeUUIDCallback callback) {
        CloudUUID.init(context, AliTvConfig.getInstance().isDebug);
        CloudUUID.setAndroidOnly(true);
        CloudUUID.setSMGAuthcode("uuid");
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "Thread getCloudUUID...");
        }
        GenerateUUIDRunnable runnable = new GenerateUUIDRunnable();
        runnable.setModeUUIDCallback(callback);
        runnable.setCountDownLatch(null);
        ThreadProviderProxy.getProxy().execute(runnable);
    }



    /**
     * Serves as both the pooled Runnable and the IUUIDListener handed to generateUUIDAsyn; at most
     * one of latch and callback is notified, the latch taking precedence.
     */
    private class GenerateUUIDRunnable implements  Runnable,IUUIDListener {
        @Override
        public void onCompleted(int error, float time) {
            //@param error 0是成功，其它失败.
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "uuid generate onCompleted: error=" + error + " time:" + time + ", init modules");
            }

            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            } else if (mModeUUIDCallback != null) {
                mModeUUIDCallback.onProcessCallback(error == 0);
            }
        }

        private IDModeUUIDCallback mModeUUIDCallback;
        public void setModeUUIDCallback(IDModeUUIDCallback cbk) {
            mModeUUIDCallback = cbk;
        }

        private CountDownLatch mCountDownLatch = null;
        public void setCountDownLatch(CountDownLatch latch) {
            mCountDownLatch = latch;
        }

        @Override
        public void run(){
            // In D mode the configured deviceMode is replaced by a fixed string; pid and
            // domainLicense are read when run executes, not when the runnable is built.
            String devicemode = AliTvConfig.getInstance().deviceMode;
            if (AliTvConfig.getInstance().mbDModeType) {
                devicemode = "TVYoukuApp";
            }

            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "GenerateUUIDRunnable run genereate uuid DeviceMode\uff1a" + devicemode);
            }
            CloudUUID.generateUUIDAsyn(GenerateUUIDRunnable.this,
                    devicemode,
                    AliTvConfig.getInstance().pid,
                    AliTvConfig.getInstance().domainLicense);
        }
    }

}
