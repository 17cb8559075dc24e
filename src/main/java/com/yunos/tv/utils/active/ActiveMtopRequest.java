/*
 * Requests the new-user sign-in activity state from an mtop gateway and hands the parsed result to
 * a callback on the main thread. The request method queues its work on SyncMsgRunnableManager,
 * builds a JSON body, and sends it through BusinessMTopDao to the host chosen by getYoukuDomain.
 * It then parses the reply with Gson and derives day counts from the sign list. After the try
 * block, whether it finished or threw an Exception, one Runnable is posted to the static
 * main-looper handler, so the callback receives a code and an info object that may be null.
 */
package com.yunos.tv.utils.active;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.manager.SyncMsgRunnableManager;
import com.yunos.tv.config.BusinessMtopConst;
import com.yunos.tv.dao.BusinessMTopDao;
import com.yunos.tv.dao.dau.active.ActiveNewUserSignResultInfo;
import com.yunos.tv.dao.dau.active.ActiveUserSignDayData;
import com.yunos.tv.dao.mtop.common.YoukuMtopCommonResult;
import com.yunos.tv.entity.Result;
import com.yunos.tv.listener.IGeneralResultCallback;
import com.yunos.tv.utils.SystemProUtils;
import com.yunos.tv.utils.SystemUtil;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * desc : 新用户自动签到活动的 mtop 接口请求
 */
public class ActiveMtopRequest {

    /**
     * Log TAG
     */
    private static final String TAG = "ActiveMtopRequest";

    /**
     * UiHandler
     */
    private static final Handler mUIHandler = new Handler(Looper.getMainLooper());

    // 线上环境
    public static final int SERVER_ONLINE = 0;
    // 预发环境
    public static final int SERVER_PRE = 1;
    // 日常环境
    public static final int SERVER_DAILY = 2;


    /**
     * 查询新用户签到信息, 结果在 UI 线程回调
     */

    public static void mtopStartNewUserAutoDailySignOnAppStartupToUiCallback(final IGeneralResultCallback callback) {
        // Runs the blocking request off the caller's thread through the shared task manager;
        // execute holds the whole request, parse and callback path.
        SyncMsgRunnableManager.getInstance().addTask(new SyncMsgRunnableManager.SyncMsgTask() {
            @Override
            public void execute() {
                // Stays -1 unless the reply parses, reports success and carries a non-null
                // data.data, in which case it becomes 200; these are the only two codes the
                // callback can receive.
                int retCode = -1;
                ActiveNewUserSignResultInfo newUserAutoSignInfo = null;
                try {
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "ActiveNewUser, dailyAutoSign-OTTNewHandGift.getUserInfo, begin");
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bizType", "OTTNewHandGift.getUserInfo");
                    // bizParam is put as a JSON-formatted string inside the outer object, not as a
                    // nested JSONObject.
                    jsonObject.put("bizParam", String.format("{\"activityName\":\"OTTNewHandGift\"}"));

                    // Blocking network call on the worker thread; the host comes from
                    // getYoukuDomain, so the debug server-type property decides which environment
                    // is contacted.
                    String response = BusinessMTopDao.requestJSONObjectString("mtop.com.youku.aplatform.get", BusinessMtopConst.API_VERSION_1, SystemProUtils.getUUID(), getYoukuDomain(), false, jsonObject);

                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "ActiveNewUser, dailyAutoSign-OTTNewHandGift.getUserInfo, result = " + response);
                    }
                    // The anonymous TypeToken subclass keeps the nested generic types, so Gson
                    // builds Result, YoukuMtopCommonResult and ActiveNewUserSignResultInfo at each
                    // level instead of plain maps.
                    Type type = new TypeToken<Result<YoukuMtopCommonResult<ActiveNewUserSignResultInfo>>>() {
                    }.getType();

                    Gson gson = new Gson();
                    Result <YoukuMtopCommonResult<ActiveNewUserSignResultInfo>> result = gson.fromJson(response, type);

                    if (result != null && result.ret.length > 0) {
                        if (result.isRequestSuccess()) { //请求 mtop 接口成功
                            if (result.data != null && result.data.data != null) {
                                retCode = 200;
                                newUserAutoSignInfo = result.data.data;
                                if (newUserAutoSignInfo != null && newUserAutoSignInfo.signList != null) {
                                    // totalActivityDays becomes the list size, and signDays grows
                                    // by one for each entry whose userSign equals 1; e.g. a
                                    // 7-entry list with 3 signed entries gives totalActivityDays 7
                                    // and adds 3 to the parsed signDays.
                                    newUserAutoSignInfo.totalActivityDays = newUserAutoSignInfo.signList.size();
                                    for (ActiveUserSignDayData data : newUserAutoSignInfo.signList) {
                                        if (1 == data.userSign) {
                                            newUserAutoSignInfo.signDays++;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                                LogProviderProxy.d(TAG, "ActiveNewUser, dailyAutoSign-OTTNewHandGift.getUserInfo failed 11111 ,result = " + response);
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Any Exception from building the body, the request or parsing is only logged,
                    // so retCode stays -1 and the callback still runs below.
                    if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                        LogProviderProxy.d(TAG, "ActiveNewUser, dailyAutoSign-OTTNewHandGift.getUserInfo failed , exception = " + ex.getMessage());
                    }

                }

                // Copied into final locals so the anonymous Runnable can capture them.
                final int finalRetCode = retCode;
                final ActiveNewUserSignResultInfo finalNewUserAutoSignInfo = newUserAutoSignInfo;

                // Posting to the main looper makes the callback run on the UI thread even though
                // the request ran on the worker.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is tolerated; the request still runs and its result is
                        // dropped.
                        if (callback != null) {
                            callback.onResult(finalRetCode, finalNewUserAutoSignInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the integer system property debug.yingshi.server_type with default 0: 0 returns what
     * SystemProUtils.getComplianceDomain gives for the online host, 1 and 2 return fixed pre and
     * daily hosts, and any other value returns the plain online host without that call.
     */
    public static String getYoukuDomain(){
        String youkuDomain = "";

        int type = SystemUtil.getInt("debug.yingshi.server_type", 0);
        switch (type) {
            // 线上
            case SERVER_ONLINE:
                youkuDomain = SystemProUtils.getComplianceDomain("acs.youku.com");
                break;

            // 预发
            case SERVER_PRE:
                youkuDomain = "pre-acs.youku.com";
                break;

            case SERVER_DAILY:
                youkuDomain = "daily-acs.youku.com";
                break;

            default:
                youkuDomain = "acs.youku.com";
                break;
        }

        return youkuDomain;
    }
}
