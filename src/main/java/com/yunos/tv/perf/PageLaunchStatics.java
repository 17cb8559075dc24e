/*
 * Records timestamps for one activity launch through hook methods called at each phase. On content
 * ready, it builds a breakdown once on a thread pool, logs it and sends it through UtManager.
 * Fields are public so callers and the subclass can read or set them directly. hasReported guards
 * the report for this class and HomeLaunchStatics alike.
 */
package com.yunos.tv.perf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.youku.ott.perf.LaunchStatics;
import com.yunos.tv.common.common.ShareStringBuilder;
import com.yunos.tv.common.common.ThreadPool;
import com.yunos.tv.ut.UtManager;
import com.yunos.tv.yingshi.analytics.UTExtraArgs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PageLaunchStatics extends LaunchStatics {
    static final String TAG = "PageLaunchStatics";

    public long clickTime;
    public long startTime;
    public String activityName;
    public long activityCreateBegin;
    public long activityCreateEnd;
    public long activityResumeBegin;
    public long activityResumeEnd;
    public long loadDataBegin;
    public long loadDataEnd;
    public long bindDataBegin;
    public long bindDataEnd;

    public int measureTimes;
    public long measureCost;
    public int layoutTimes;
    public long layoutCost;

    public long dataReady;
    public long contentReady;

    /**
     * Package-private so the subclass shares the guard that allows only one report.
     */
    boolean hasReported = false;

    public PageLaunchStatics(String actName) {
        this.activityName = actName;
    }

    public void onActCreateBegin(Activity act) {
        this.activityCreateBegin = currentTime();

        Intent actIntent = act.getIntent();
        if (actIntent != null) {
            try {
                // startTime comes from the intent extra and defaults to the create time. clickTime
                // defaults to 0, meaning no click was recorded. If reading the extras throws, both
                // keep their earlier values.
                this.startTime = actIntent.getLongExtra("yk_prof_act_ts", this.activityCreateBegin);
                this.clickTime = actIntent.getLongExtra("yk_prof_click_ts", 0);
            } catch (Exception e) {
                // no-op
            }
        }
    }

    public void onActCreateEnd(Activity act) {
        this.activityCreateEnd = currentTime();
    }

    public void onActResumeBegin(Activity act) {
        this.activityResumeBegin = currentTime();
    }

    public void onActResumeEnd(Activity act) {
        this.activityResumeEnd = currentTime();
    }

    public void onDataReady() {
        this.dataReady = currentTime();
    }

    public void onContentReady() {
        this.contentReady = currentTime();

        // Content ready is the last event for a plain page, so it triggers the report.
        report();
    }

    public void onLoadDataBegin() {
        loadDataBegin = currentTime();
    }

    public void onLoadDataEnd(String msg) {
        loadDataEnd = currentTime();
    }

    public void onUICost(int measureTimes, long measureCost, int layoutTimes, long layoutCost) {
        // Overwrites any earlier values instead of adding to them.
        this.measureTimes = measureTimes;
        this.measureCost = measureCost;

        this.layoutTimes = layoutTimes;
        this.layoutCost = layoutCost;
    }

    public void onBindDataBegin() {
        bindDataBegin = currentTime();
    }

    public void onBindDataEnd() {
        bindDataEnd = currentTime();
    }

    public void report() {
        if (hasReported) {
            return;
        }

        // Set before the task is posted, so repeated calls do nothing.
        hasReported = true;

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UTExtraArgs args = new UTExtraArgs(TAG);
                args.pageName = activityName;

                HashMap<String, String> prop = new LinkedHashMap<>();

                // The total counts from the click when one is known, else from startTime. With
                // click 1000, start 1200 and content 2500, milliSec is 1500 and clickExtCost is
                // 200.
                if (clickTime > 0) {
                    args.milliSec = contentReady - clickTime;

                    prop.put("clickExtCost", String.valueOf(startTime - clickTime));
                } else {
                    args.milliSec = contentReady - startTime;

                    prop.put("clickExtCost", String.valueOf(0L));
                }

                prop.put("preActCreate", String.valueOf(activityCreateBegin - startTime));
                prop.put("actCreate", String.valueOf(activityCreateEnd - activityCreateBegin));
                prop.put("actResume", String.valueOf(activityResumeEnd - activityResumeBegin));

                // Data ready after resume end but before content splits the wait. With resume end
                // 1600, data 1900 and content 2500, dataBlock is 300 and contentBlock is 600.
                // Otherwise the whole wait counts as contentBlock.
                if (dataReady > activityResumeEnd && dataReady < contentReady) {
                    // 数据在Activity 启动之后准备好的
                    prop.put("dataBlock", String.valueOf(dataReady - activityResumeEnd));
                    prop.put("contentBlock", String.valueOf(contentReady - dataReady));
                } else {
                    prop.put("dataBlock", String.valueOf(0L));
                    prop.put("contentBlock", String.valueOf(contentReady - activityResumeEnd));
                }

                // Each optional phase is reported only when both of its timestamps, or its count,
                // were recorded.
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

                ShareStringBuilder ssb = ShareStringBuilder.getStringBuilder();

                // Header line with page name and total, followed by one key=value line per
                // property in insertion order.
                ssb.append("PageLaunchCost:").append(activityName).append(":").append("totalTime=").append(args.milliSec);

                Set<Map.Entry<String, String>> entrys = prop.entrySet();
                for (Map.Entry<String, String> e : entrys) {
                    ssb.append("\n").append(e.getKey()).append("=").append(e.getValue());
                }

                Log.i(TAG, ssb.toString());

                args.setProp(prop);

                UtManager.getInstance().utSend(args);
            }
        });
    }
}
