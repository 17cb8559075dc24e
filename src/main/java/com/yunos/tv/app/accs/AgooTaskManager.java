/*
 * Starts the agoo task by calling the native function registered under "native_call_agoo_task".
 * Only when that call returns false does it bind the ACCS task through the interactive-ad init
 * service. Debug logs mark the start, the fallback and the finish.
 */
package com.yunos.tv.app.accs;

import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.common.proxy.NativeGeneralFuncsRegister;
import com.yunos.tv.yingshi.boutique.bundle.inavAd.InteractiveAdInitService;

/**
 * agoo任务启动: 优先通过native注册函数启动, 失败时通过本地服务启动
 *
 */
public class AgooTaskManager {


    private static String TAG = "AgooTaskManager";

    public static void startAgooTask() {

        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "startAgooTask, start agoo task!!");
        }
        Object param = null;
        boolean result = NativeGeneralFuncsRegister.getInstance().callFunc("native_call_agoo_task", param);
        if (!result) {
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "startAgooTask, start agoo task by intent service!!!!");
            }
            InteractiveAdInitService.getInstance().bindAccsTask();
        }

        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "startAgooTask, start agoo task finished!!!!");
        }

    }

}
