/*
 * Fetches fine-grained compliance data for the device over MTOP and hands it to TVCompliance,
 * retrying and refreshing on a schedule. loadComplianceData starts a load: it sets a loading flag
 * under mLock, then a background thread calls getComplianceAbility, whose callbacks clear the flag
 * and reach processNextRequest, either directly on error or through parseCompliance on success.
 * processNextRequest and the network receiver both queue the next loadComplianceData on the shared
 * executor through the one mFutureRetry slot, cancelling any pending run first. The receiver is
 * registered when the singleton is built and stays active until the first load whose data is
 * accepted.
 */
package com.youku.videochatsdk.compliance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.utils.VCSystemProUtils;
import com.yunos.tv.common.utils.LongLog;
import com.yunos.tv.error.ErrorCodes;
import com.yunos.tv.exception.MTopException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVComplianceManager {
    private static final String TAG = "TVComplianceManager";
    /**
     * Delay in milliseconds (14,400,000 ms, four hours) before the next load after a success, and
     * also after the sixth and later consecutive failures.
     */
    private static final long UPDATE_COMPLIANCE_INTERVAL = 14400000L;
    /**
     * True from the moment a load starts until one of the request callbacks clears it; it is read
     * and written only while holding mLock, so overlapping loadComplianceData calls start just one
     * request.
     */
    private boolean mIsLoading = false;
    private final byte[] mLock = new byte[0];
    NetBroadcastReceiver receiver;
    /**
     * Runs the delayed reloads queued by processNextRequest and by the network receiver.
     */
    private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(5);
    /**
     * The one pending scheduled reload; each scheduler cancels it before storing its own, so a new
     * schedule replaces the queued one rather than adding to it.
     */
    private ScheduledFuture<?> mFutureRetry;
    /**
     * Count of consecutive failed loads, reset to zero on success; drives the backoff in
     * processNextRequest.
     */
    private int mRetryTimes = 0;

    /**
     * Holder idiom: the instance is created lazily on the first getInstance call, and its
     * constructor registers the receiver on VCAliRtcConfig's application context, so that context
     * must already be available at that point.
     */
    private static class SingletonHolder {
        private static final TVComplianceManager INSTANCE = new TVComplianceManager();
    }

    private TVComplianceManager() {
        registerNetworkListener();
    }

    public static final TVComplianceManager getInstance() {
        return TVComplianceManager.SingletonHolder.INSTANCE;
    }

    /***
     * 加载配置
     */
    public void loadComplianceData() {
        // The check and the set of mIsLoading happen under one lock so two callers cannot both
        // start a request; a caller that finds a load running returns at once.
        synchronized (mLock) {
            if (mIsLoading) {
                if (VCLog.isEnable()) {
                    VCLog.d(TAG, "loadComplianceData() called");
                }

                return;
            }
            mIsLoading = true;
        }

        // The uuid and the ability tag map are gathered on the background thread as well, not on
        // the caller's thread.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                String uuid = VCSystemProUtils.getUUID();
                getComplianceAbility(uuid, getAbilityTagMap(), null);
            }
        });
    }

    /**
     * Returns true only when both the domain and the ability sections report success as the string
     * "true"; each section's model.data object, or null when it is absent, is then passed to
     * TVCompliance. parseCompliance treats a false result or a thrown exception as a failure.
     */
    private boolean initWithJson(JSONObject json) {
        if (json == null || !json.has("domain") || !json.has("ability") ||
                json.optJSONObject("domain") == null || json.optJSONObject("ability") == null ||
                !"true".equals(json.optJSONObject("domain").optString("success", "false")) ||
                !"true".equals(json.optJSONObject("ability").optString("success", "false"))) {
            if (VCLog.isEnable()) {
                VCLog.d(TAG, "loadComplianceData onPost: do nothing, use local compliance data.");
            }
            return false;
        }
        JSONObject domainJsonModel = null;
        JSONObject abilityJsonModel = null;
        JSONObject abilityModel = json.optJSONObject("ability").optJSONObject("model");
        JSONObject domainModel = json.optJSONObject("domain").optJSONObject("model");
        if (abilityModel != null && abilityModel.has("data")) {
            abilityJsonModel = abilityModel.optJSONObject("data");
        }

        if (domainModel != null && domainModel.has("data")) {
            domainJsonModel = domainModel.optJSONObject("data");
        }
        VCLog.d(TAG, "initWithJson abilityModel : " + abilityModel.toString());
        TVCompliance.setComplianceAbility(VCAliRtcConfig.getApplicationContext(), abilityJsonModel, domainJsonModel);
        return true;
    }

    private String getAbilityTagMap() {
        return ComplianceLabelFetcher.getAbilityTagMap();
    }

    /**
     * Schedules the next load. On success it resets the failure count, unregisters the network
     * receiver and waits the full interval; on failure it backs off. Trace: failures 1 and 2 wait
     * 10,000 ms, failures 3 to 5 wait 300,000 ms, and from the sixth failure on the delay stays at
     * UPDATE_COMPLIANCE_INTERVAL.
     */
    private void processNextRequest(boolean result) {
        try {
            long time = UPDATE_COMPLIANCE_INTERVAL;
            if (result) {
                mRetryTimes = 0;
                unRegisterNetworkListener();
            } else {
                mRetryTimes++;
                if (mRetryTimes < 6) {
                    if (mRetryTimes >= 3) {
                        time = 300000L;
                    } else {
                        time = 10000L;
                    }
                }
            }

            // cancel(false) drops a pending reload without interrupting one that is already
            // running, so only the new schedule stays queued.
            if (mFutureRetry != null) {
                mFutureRetry.cancel(false);
                mFutureRetry = null;
            }
            mFutureRetry = scheduledThreadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    loadComplianceData();
                }
            }, time, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerNetworkListener() {
        receiver = new NetBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        VCAliRtcConfig.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    private void unRegisterNetworkListener() {
        // the receiver is unregistered only once; later successful loads must not fail here
        if (receiver != null) {
            VCAliRtcConfig.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /***
     * 获取精细化管控数据
     * @param uuid
     * @param propertyMapJson
     */
    public void getComplianceAbility(String uuid, String propertyMapJson, String productId) {
        // Builds the request body: serviceList is the JSON array ["ability","domain"] serialized
        // into a string, and a null or empty property map is sent as an empty string. These two
        // service names are the keys that parseCompliance and initWithJson later require in the
        // response.
        JSONArray serviceArray = new JSONArray();
        try {
            serviceArray.put("ability");
            serviceArray.put("domain");
            JSONObject dataObject = new JSONObject();
            dataObject.put("serviceList", serviceArray.toString());
            dataObject.put("uuid", uuid);
            if (TextUtils.isEmpty(propertyMapJson)) {
                dataObject.put("propertyMapJson", "");
            } else {
                dataObject.put("propertyMapJson", propertyMapJson);
            }
            MtopRequest mtopRequest = new MtopRequest();
            mtopRequest.setApiName("mtop.ali.tv.mbsts.facade.data.get");
            mtopRequest.setVersion("1.0");
            mtopRequest.setData(dataObject.toString());
            // Every callback clears mIsLoading so the next loadComplianceData can go ahead; on
            // success parseCompliance decides whether to schedule, while both error paths count as
            // a failure.
            MTopSDK.startRequest(mtopRequest, new MTopSDK.OnMTopCallbackListener() {
                @Override
                public void onSuccess(MtopResponse mtopResponse) {
                    VCLog.d(TAG, "getComplianceAbility: onSuccess response=" + (null == mtopResponse ? "null" : mtopResponse.toString()));
                    // Parsing runs before the flag is cleared, so a loadComplianceData call that
                    // arrives in the meantime is ignored.
                    parseCompliance(mtopResponse);
                    synchronized (mLock) {
                        mIsLoading = false;
                    }
                }

                @Override
                public void onNormalError(MtopResponse mtopResponse) {
                    VCLog.e(TAG, "getComplianceAbility: onNormalError response=" + (null == mtopResponse ? "null" : mtopResponse.toString()));
                    synchronized (mLock) {
                        mIsLoading = false;
                    }
                    processNextRequest(false);
                }

                @Override
                public void onSystemError(MtopResponse mtopResponse) {
                    VCLog.e(TAG, "getComplianceAbility: onSystemError response=" + (null == mtopResponse ? "null" : mtopResponse.toString()));
                    synchronized (mLock) {
                        mIsLoading = false;
                    }
                    processNextRequest(false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the next load only when the response carries successful domain and ability
     * sections; an exception inside initWithJson is caught and reported to processNextRequest as a
     * failure.
     */
    private void parseCompliance(MtopResponse param) {
        try {
            JSONObject json = checkCompliance(param);
            if (json != null && json.has("domain") && json.has("ability") &&
                    json.optJSONObject("domain") != null && json.optJSONObject("ability") != null &&
                    "true".equals(json.optJSONObject("domain").optString("success", "false")) &&
                    "true".equals(json.optJSONObject("ability").optString("success", "false"))) {
                boolean result = false;
                if (json != null) {
                    try {
                        result = initWithJson(json);
                    } catch (Exception e) {
                        if (VCLog.isEnable()) {
                            VCLog.w(TAG, "parseCompliance onPost: ", e);
                        }

                    }
                }

                processNextRequest(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the response's data object only when the body decodes as UTF-8 JSON that has a ret
     * field and whose serialized text contains SUCCESS; a null or empty body, a parse error or
     * either thrown MTopException ends in null.
     */
    private JSONObject checkCompliance(MtopResponse param) {
        String msg = "";
        if (param != null) {
            try {
                byte[] bytes = param.getBytedata();
                String result = null;
                if (bytes != null) {
                    result = new String(bytes, "UTF-8");
                }
                if (VCAliRtcConfig.DEBUG) {
                    LongLog.d(TAG, "syncMTopRequestJson, api: " + param.getApi() + ", result: " + result);
                }

                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    if (!json.has("ret")) {
                        msg = "msg_json_server_fail";
                        throw new MTopException(ErrorCodes.MTOP_DATA_ERROR);
                    } else {
                        String message = json.toString();
                        // This is a substring match over the whole JSON text, not a check of the
                        // ret field alone.
                        if (!message.contains("SUCCESS")) {
                            msg = "msg_json_server_exc";
                            throw new MTopException(ErrorCodes.MTOP_MESSAGE_FAIL, message);
                        }

                        json = json.optJSONObject("data");
                        return json;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                if (TextUtils.isEmpty(msg)) {
                    ;
                }

                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * An inner class, so it can reach mFutureRetry and the executor. A broadcast for a connected
     * network replaces any pending reload, including a long backoff delay, with a single reload
     * 5,000 ms away.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // reload shortly after the network becomes connected
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = null;
                if (manager != null) {
                    networkInfo = manager.getActiveNetworkInfo();
                }

                // A reload is queued only for a connected active network; disconnect broadcasts
                // and a missing ConnectivityManager do nothing.
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (mFutureRetry != null) {
                        mFutureRetry.cancel(false);
                        mFutureRetry = null;
                    }
                    mFutureRetry = scheduledThreadPool.schedule(new Runnable() {
                        @Override
                        public void run() {
                            loadComplianceData();
                        }
                    }, 5000L, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
