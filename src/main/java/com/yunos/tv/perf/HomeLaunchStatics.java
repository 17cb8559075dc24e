/*
 * Extends the page launch timing with a start-ad phase. It delays the single report until content
 * is ready and any ad that began has also ended. The report runs on a thread pool and chooses one
 * of two forms. If the activity was created within 7 s of process creation, it reports an app
 * launch measured from process start. Otherwise it reports a page launch measured from startTime.
 * Both forms log the figures, send them through UtManager, and then clear
 * AppLaunchStatics.stInstance.
 */
package com.yunos.tv.perf;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.youku.ott.perf.AppLaunchStatics;
import com.yunos.tv.common.common.ShareStringBuilder;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.ut.UtManager;
import com.yunos.tv.yingshi.analytics.UTExtraArgs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HomeLaunchStatics extends PageLaunchStatics {
    public long startAdShowBegin;
    public long startAdShowEnd;

    public HomeLaunchStatics(String activityName) {
        super(activityName);
    }

    public void onStartAdShow() {
        startAdShowBegin = currentTime();
    }

    public void onStartAdHide() {
        // If content was already ready, this is the last event awaited; otherwise onContentReady
        // reports later.
        startAdShowEnd = currentTime();

        if (contentReady > 0) {
            report();
        }
    }

    @Override
    public void onContentReady() {
        contentReady = currentTime();

        // An ad that began but has not ended defers the report to onStartAdHide. For example, ad
        // begins at 100 and content is ready at 300: nothing is sent until the ad hides at 800.
        if (startAdShowBegin > 0) {
            if (startAdShowEnd > 0) {
                report();
            }
        } else {
            report();
        }
    }

    @Override
    public void report() {
        if (hasReported) {
            return;
        }

        // Set before the task is posted, so later calls from onStartAdHide or onContentReady do
        // nothing.
        hasReported = true;

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long adEndTime = startAdShowEnd;
                // The end point is the later of ad end and content ready. With ad end 800 and
                // content 300 it is 800. With no ad, startAdShowEnd is 0, so it is contentReady.
                if (contentReady > startAdShowEnd) {
                    adEndTime = contentReady;
                }

                UTExtraArgs args = new UTExtraArgs(TAG);
                args.pageName = activityName;

                // LinkedHashMap keeps insertion order, so the logged key=value lines follow the
                // order of the puts below.
                HashMap<String, String> prop = new LinkedHashMap<>();

                ShareStringBuilder ssb = ShareStringBuilder.getStringBuilder();

                // Fills processCreate once when it was never recorded. The value comes from
                // getProcessStartTime, with appAttachBegin used if that still yields nothing
                // positive.
                if (AppLaunchStatics.stInstance != null && AppLaunchStatics.stInstance.processCreate <= 0) { //从进程启动时间获取
                    AppLaunchStatics.stInstance.processCreate = getProcessStartTime();

                    if (AppLaunchStatics.stInstance.processCreate <= 0) {
                        AppLaunchStatics.stInstance.processCreate = AppLaunchStatics.stInstance.appAttachBegin; //还是拿不到, 则采用appAttachBegin
                    }
                }

                // 进程创建后7s内创建的Activity视为app启动
                if (AppLaunchStatics.stInstance != null && (activityCreateBegin - AppLaunchStatics.stInstance.processCreate <= 7000L)) {
                    // App-launch branch; the report is sent under the app metric name instead of
                    // TAG.
                    args = new UTExtraArgs("AppLaunchStatics");  // app启动, 使用app埋点名
                    // Total runs from process creation to the later of ad end and content ready.
                    args.milliSec = adEndTime - AppLaunchStatics.stInstance.processCreate;

                    prop.put("preAttach", String.valueOf(AppLaunchStatics.stInstance.appAttachBegin - AppLaunchStatics.stInstance.processCreate));
                    prop.put("appAttach", String.valueOf(AppLaunchStatics.stInstance.appAttachEnd - AppLaunchStatics.stInstance.appAttachBegin));
                    prop.put("appOnCreate", String.valueOf(AppLaunchStatics.stInstance.appOnCreateEnd - AppLaunchStatics.stInstance.appOnCreateBegin));

                    ssb.append("AppLaunchCost:").append("totalTime=").append(args.milliSec);

                    // When no multidex install was recorded, 0 is reported.
                    if (AppLaunchStatics.stInstance.multidexBegin > 0) {
                        prop.put("dexInstall", String.valueOf(AppLaunchStatics.stInstance.multidexEnd - AppLaunchStatics.stInstance.multidexBegin));
                    } else {
                        prop.put("dexInstall", String.valueOf(0));
                    }

                    prop.put("initTask", String.valueOf(AppLaunchStatics.stInstance.initEnd - AppLaunchStatics.stInstance.initBegin));
                    prop.put("preActCreate", String.valueOf(activityCreateBegin - AppLaunchStatics.stInstance.initEnd));
                    prop.put("appEntry", String.valueOf(AppLaunchStatics.stInstance.appEntryEnd - AppLaunchStatics.stInstance.appEntryBegin));
                    prop.put("actCreate", String.valueOf(activityCreateEnd - activityCreateBegin));
                    prop.put("actResume", String.valueOf(activityResumeEnd - activityResumeBegin));

                    // A shown ad needs both timestamps. adShowBlock is the gap from resume end to
                    // ad start. In this branch adShowTime counts from process creation to ad
                    // start, while the page branch uses the same key for the ad's duration.
                    if (startAdShowBegin > 0 && startAdShowEnd > 0) {
                        prop.put("showStartAd", String.valueOf(1));
                        prop.put("adShowBlock", String.valueOf(startAdShowBegin - activityResumeEnd));
                        prop.put("adShowTime", String.valueOf(startAdShowBegin - AppLaunchStatics.stInstance.processCreate));
                        prop.put("adDuration", String.valueOf(startAdShowEnd - startAdShowBegin));

                        // contentBlock is how long content kept the user waiting after the ad hid.
                        // With ad end 800 and content 950 it is 150; content ready before the ad
                        // ended gives 0.
                        if (contentReady > startAdShowEnd) {
                            // adHide后, 数据也已准备OK
                            prop.put("contentBlock", String.valueOf((contentReady - startAdShowEnd)));
                        } else {
                            prop.put("contentBlock", String.valueOf(0));
                        }
                    } else {
                        prop.put("showStartAd", String.valueOf(0));
                        // Without an ad, the wait runs from resume end to content ready.
                        prop.put("contentBlock", String.valueOf(contentReady - activityResumeEnd));
                    }

                    // Each optional phase is reported only when both of its timestamps, or its
                    // count, were recorded.
                    if (loadDataBegin > 0 && loadDataEnd > 0) {
                        prop.put("loadDataCost", String.valueOf(loadDataEnd - loadDataBegin));
                    }

                    if (bindDataBegin > 0 && bindDataEnd > 0) {
                        prop.put("bindDataCost", String.valueOf(bindDataEnd - bindDataBegin));
                    }

                    if (measureTimes > 0) {
                        prop.put("measureTimes", String.valueOf(measureTimes));
                        prop.put("measureCost", String.valueOf(measureCost));
                    }

                    if (layoutTimes > 0) {
                        prop.put("layoutTimes", String.valueOf(layoutTimes));
                        prop.put("layoutCost", String.valueOf(layoutCost));
                    }
                } else {
                    // Page branch: total runs from startTime, the intent timestamp or create
                    // begin, to the later of ad end and content ready.
                    args.pageName = activityName;
                    args.milliSec = adEndTime - startTime;

                    ssb.append("PageLaunchCost:").append(activityName).append(":").append("totalTime=").append(args.milliSec);

                    // The click-to-start gap is reported only when the intent carried a click
                    // timestamp.
                    if (clickTime > 0) {
                        prop.put("clickExtCost", String.valueOf(startTime - clickTime));
                    }

                    prop.put("preActCreate", String.valueOf(activityCreateBegin - startTime));
                    prop.put("actCreate", String.valueOf(activityCreateEnd - activityCreateBegin));
                    prop.put("actResume", String.valueOf(activityResumeEnd - activityResumeBegin));

                    if (startAdShowBegin > 0 && startAdShowEnd > 0) {
                        prop.put("showStartAd", String.valueOf(1));
                        prop.put("adShowBlock", String.valueOf(startAdShowBegin - activityResumeEnd));
                        prop.put("adShowCost", String.valueOf(startAdShowBegin - startTime));
                        prop.put("adShowTime", String.valueOf(startAdShowEnd - startAdShowBegin));

                        if (contentReady > startAdShowEnd) {
                            // adHide后, 数据也准备OK了
                            if (dataReady > startAdShowEnd && dataReady < contentReady) {
                                // Data that arrived between ad hide and content splits the wait.
                                // With ad end 800, data 900 and content 950, dataBlock is 100 and
                                // contentBlock is 50.
                                prop.put("dataBlock", String.valueOf((dataReady - startAdShowEnd)));
                                prop.put("contentBlock", String.valueOf((contentReady - dataReady)));
                            } else {
                                prop.put("dataBlock", String.valueOf(0));
                                prop.put("contentBlock", String.valueOf((contentReady - startAdShowEnd)));
                            }
                        } else {
                            prop.put("dataBlock", String.valueOf(0));
                            prop.put("contentBlock", String.valueOf(0));
                        }
                    } else {
                        prop.put("showStartAd", String.valueOf(0));

                        // Without an ad, the same split is taken from resume end; data ready
                        // earlier or never recorded gives dataBlock 0.
                        if (dataReady > activityResumeEnd && dataReady < contentReady) {
                            // 数据在Activity resume之后准备好
                            prop.put("dataBlock", String.valueOf(dataReady - activityResumeEnd));
                            prop.put("contentBlock", String.valueOf((contentReady - dataReady)));
                        } else {
                            prop.put("dataBlock", String.valueOf(0));
                            prop.put("contentBlock", String.valueOf(contentReady - activityResumeEnd));
                        }
                    }

                    if (loadDataBegin > 0 && loadDataEnd > 0) {
                        prop.put("loadDataCost", String.valueOf(loadDataEnd - loadDataBegin));
                    }

                    if (bindDataBegin > 0 && bindDataEnd > 0) {
                        prop.put("bindDataCost", String.valueOf(bindDataEnd - bindDataBegin));
                    }

                    if (measureTimes > 0) {
                        prop.put("measureTimes", String.valueOf(measureTimes));
                        prop.put("measureCost", String.valueOf(measureCost));
                    }

                    if (layoutTimes > 0) {
                        prop.put("layoutTimes", String.valueOf(layoutTimes));
                        prop.put("layoutCost", String.valueOf(layoutCost));
                    }
                }

                // Each property is appended as a key=value line under the header line.
                Set<Map.Entry<String, String>> entrys = prop.entrySet();
                for (Map.Entry<String, String> e : entrys) {
                    ssb.append("\n").append(e.getKey()).append("=").append(e.getValue());
                }

                Log.i(TAG, ssb.toString());

                args.setProp(prop);

                UtManager.getInstance().utSend(args);

                // Cleared after the send, so later reports skip the app-launch branch and only one
                // report can count as an app launch.
                AppLaunchStatics.stInstance = null;
            }
        });
    }

    private long getProcessStartTime() {
        long procTime = 0;

        // On API 24 and up, reads the process start as uptime milliseconds; below that procTime
        // stays 0.
        if (Build.VERSION.SDK_INT >= 24) { // Android 7.0
            procTime = android.os.Process.getStartUptimeMillis();

            Log.i(TAG, "getStartUptimeMillis:" + procTime);
        }

        String bootTimeStr = System.getProperty("UT_BOOT_TIME");

        Log.i(TAG, "atlasBootTime:" + bootTimeStr);

        long atlasBootTime = 0;
        // A missing or unparsable UT_BOOT_TIME property leaves the value at 0.
        if (!TextUtils.isEmpty(bootTimeStr)) {
            try {
                atlasBootTime = Long.parseLong(bootTimeStr);
            } catch (Exception e) {
                // NOOP
            }
        }

        // The difference is only logged.
        long procStartTime = atlasBootTime - procTime;
        if (procStartTime > 0) {
            Log.i(TAG, "processStartTime:" + procStartTime);
        }

        // Returns the parsed property itself; 0 here makes the caller fall back to appAttachBegin.
        return atlasBootTime;
    }
}
