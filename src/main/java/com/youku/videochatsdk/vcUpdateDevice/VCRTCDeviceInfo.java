/*
 * Registers this device with the backend through MTopSDK, keeps one shared instance, and records
 * whether registration succeeded. init() starts a request unless one is already in flight; in that
 * case it adds a queued retry to a counter capped at 3. Each MTop callback clears the in-flight
 * flag and sets the success flag. On success it also stores the returned ids through
 * VCSharePreference. Every callback then calls updateDeviceRequestFailedAction, which either
 * spends the queued retries or resets the counter. unInit() only clears the success flag, so
 * isInitSuccess() reads false until a later request succeeds.
 */
package com.youku.videochatsdk.vcUpdateDevice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.utils.VCSystemProUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import mtopsdk.mtop.domain.MtopResponse;

public class VCRTCDeviceInfo {

    /**
     * True only after a SUCCESS response whose data object parsed. Every error path sets it back
     * to false, and because it is public, callers can also read it directly.
     */
    public AtomicBoolean mDeviceInfoIsSuccess = new AtomicBoolean(false);
    private static String TAG = "VCRTCDeviceIinfo";
    private static VCRTCDeviceInfo stInstance;
    /**
     * Blocks overlapping requests. The compareAndSet in initVideoChatRTCDeviceInfo sets it, and
     * each callback clears it as its first step.
     */
    private AtomicBoolean mRequesting = new AtomicBoolean(false);
    /**
     * Counts retries queued by init() calls that arrived while a request was in flight; the code
     * keeps it between 0 and 3.
     */
    private AtomicInteger mCount = new AtomicInteger(0);

    private VCRTCDeviceInfo() {

    }

    /**
     * Creates the single instance on first use, with double-checked locking.
     */
    public static VCRTCDeviceInfo getInstance() {
        if (stInstance == null) {
            synchronized (VCRTCDeviceInfo.class) {
                if (stInstance == null) {
                    stInstance = new VCRTCDeviceInfo();
                }
            }
        }
        return stInstance;
    }

    public boolean isInitSuccess() {
        boolean isSuccess = mDeviceInfoIsSuccess.get();
        VCLog.d(TAG, "isInitSuccess isSuccess : " + isSuccess);
        return isSuccess;
    }

    public void init() {

        if (mRequesting.get()) {
            // Caps the queue at 3. With the count already 3, getAndIncrement returns 3 and bumps
            // it to 4, and the set puts it back to 3.
            if (mCount.getAndIncrement() >= 3) {
                mCount.set(3);
            }
            VCLog.d(TAG, "isInit mRequesting");
            return;
        }

        initVideoChatRTCDeviceInfo();
    }

    /**
     * Leaves mRequesting and mCount untouched, so a request still in flight can set the success
     * flag after this call.
     */
    public void unInit() {
        mDeviceInfoIsSuccess.set(false);
    }

    public void initVideoChatRTCDeviceInfo() {
        VCLog.d(TAG, "initVideoChatRTCDeviceInfo mRequesting : " + mRequesting.get() + " ,mDeviceInfoIsSuccess : " + mDeviceInfoIsSuccess);

        // The compareAndSet makes this method do nothing while another request is outstanding, so
        // direct callers that skip init() queue no retry.
        if (mRequesting.compareAndSet(false, true)) {
            String utdid = VCSystemProUtils.getUtdid();
            String sdkType = VCSystemProUtils.getSDKType();
            VCLog.d(TAG, "updateDeviceInfo");
            MTopSDK.updateDeviceInfo("", sdkType, utdid, new MTopSDK.OnMTopCallbackListener() {
                @Override
                public void onSuccess(final MtopResponse mtopResponse) {
                    // Cleared before the retry helper runs, so that the helper's call back into
                    // initVideoChatRTCDeviceInfo can win the compareAndSet.
                    mRequesting.set(false);
                    if (mtopResponse == null) {
                        VCLog.e(TAG, "onSuccess mtopResponse is null.");
                        mDeviceInfoIsSuccess.set(false);
                        updateDeviceRequestFailedAction();
                        return;
                    }
                    VCLog.d(TAG, "updateDeviceInfo onSuccess.");

                    String ret = mtopResponse.getRetCode();
                    String jsonString = "";
                    // Prefers the raw body bytes, decoded with the platform default charset, and
                    // falls back to the response's toString() when there are none.
                    if (mtopResponse.getBytedata() != null) {
                        jsonString = new String(mtopResponse.getBytedata());
                    } else {
                        jsonString = mtopResponse.toString();
                    }
                    if (ret.equalsIgnoreCase("SUCCESS")) {
                        try {
                            // A body that is not JSON, or that lacks a data object, throws here,
                            // and the catch treats it as a failure.
                            JSONObject jsonObj = JSON.parseObject(jsonString);
                            String userId = jsonObj.getJSONObject("data").getString("id");
                            String username = jsonObj.getJSONObject("data").getString("username");
                            String utdid = jsonObj.getJSONObject("data").getString("utdid");
                            String avatar = jsonObj.getJSONObject("data").getString("avatar");
                            String rtcUid = jsonObj.getJSONObject("data").getString("rtcUid");
                            // Of the parsed fields, only id (stored under the userId key) and
                            // rtcUid are persisted.
                            VCSharePreference.saveDeviceInfo(userId);
                            VCSharePreference.saveRTCUserId(rtcUid);
                            mDeviceInfoIsSuccess.set(true);
                            VCLog.d(TAG, "updateDeviceInfo : " + userId + " ,rtcUid: " + rtcUid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mDeviceInfoIsSuccess.set(false);
                        }
                    } else {
                        mDeviceInfoIsSuccess.set(false);
                    }
                    // Runs on both outcomes: a success resets the retry count, and a failure
                    // spends it.
                    updateDeviceRequestFailedAction();
                }

                @Override
                public void onNormalError(MtopResponse mtopResponse) {
                    mRequesting.set(false);
                    mDeviceInfoIsSuccess.set(false);
                    updateDeviceRequestFailedAction();

                    if (mtopResponse == null) {
                        VCLog.e(TAG, "updateDeviceInfo onNormalError mtopResponse is null.");
                        return;
                    }

                    String ret = mtopResponse.getRetCode();

                    VCLog.e(TAG, "updateDeviceInfo onNormalError ret : " + ret);
                }

                @Override
                public void onSystemError(MtopResponse mtopResponse) {
                    mRequesting.set(false);
                    mDeviceInfoIsSuccess.set(false);
                    updateDeviceRequestFailedAction();

                    if (mtopResponse == null) {
                        VCLog.e(TAG, "updateDeviceInfo onSystemError mtopResponse is null.");
                        return;
                    }

                    String ret = mtopResponse.getRetCode();

                    VCLog.e(TAG, "updateDeviceInfoonSystemError ret : " + ret);
                }
            });
        }
    }

    private void updateDeviceRequestFailedAction() {
        // Each pass decrements the count and calls initVideoChatRTCDeviceInfo again. A pass that
        // finds mRequesting already set starts nothing and only decrements. For example, a count
        // of 3 ends at 0 after one new request if that request is still pending when the next
        // passes run.
        if (!mDeviceInfoIsSuccess.get()) {
            VCLog.d(TAG, "updateDeviceRequestFailedAction count : " + mCount.get());
            while (mCount.get() > 0 && mCount.get() <= 3) {
                mCount.decrementAndGet();
                initVideoChatRTCDeviceInfo();
            }
        } else {
            VCLog.d(TAG, "updateDeviceRequestFailedAction exit");
            // A success discards any retries still queued.
            mCount.set(0);
        }
    }
}
