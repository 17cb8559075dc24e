/*
 * Static helpers that copy task identity into results and build the key-value maps passed to
 * AiSdkUtAnalytics.utInterface. Both ut methods start a fresh map, add the api name when it is
 * non-empty and merge task fields via buildUtMap. A null TaskEntity is tolerated by sending a null
 * bizName and no task fields.
 */
package com.youku.ai.sdk.core.tools;

import android.text.TextUtils;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.utanalytics.AiSdkUtAnalytics;
import com.youku.ai.sdk.core.entity.TaskEntity;

import java.util.HashMap;
import java.util.Map;

public class DataTools {

    /**
     * aiResult 填写jobId和bizName
     */
    public static void fillAiesult(AiResult aiResult, TaskEntity taskEntity) {
        // A null result or a null task makes this a no-op; otherwise jobId and bizName on the
        // result are overwritten.
        if (null == aiResult) {
            return;
        }
        if (null == taskEntity) {
            return;
        }
        aiResult.setJobId(taskEntity.getJobId());
        aiResult.setBizName(taskEntity.getBizName());
    }

    /**
     * ut埋点
     * @param apiName 接口名字
     * @param taskEntity 记录扩展信息
     */
    public static void utInterface(String apiName, TaskEntity taskEntity) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(apiName)) {
            map.put("aisdk_apiName", apiName);
        }
        String bizName = null;
        if (null != taskEntity) {
            bizName = taskEntity.getBizName();
        }

        buildUtMap(taskEntity, map);

        AiSdkUtAnalytics.utInterface(apiName, bizName, map);
    }

    /**
     * ut 埋点
     */
    public static void utInterfaceAiResult(String apiName, TaskEntity taskEntity, AiResult aiResult) {
        if (null != taskEntity) {
            // Sets the consume time before buildUtMap so that the aisdk_consumeTimes entry
            // reflects this call; for example, a task created at 1000 ms and reported at 1250 ms
            // gives 250.
            taskEntity.setConsumeTimes(System.currentTimeMillis() - taskEntity.getCreatTimes());
        }
        Map<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(apiName)) {
            map.put("aisdk_apiName", apiName);
        }
        String bizName = null;
        if (null != taskEntity) {
            bizName = taskEntity.getBizName();
        }

        buildUtMap(taskEntity, map);
        // Added whatever the result's code is; success or failure shows only in aisdk_code and
        // aisdk_msg.
        map.put("aisdk_result", "true");

        if (null != aiResult) {
            map.put("aisdk_code", aiResult.getCode());
            map.put("aisdk_msg", aiResult.getMessage());
        }

        AiSdkUtAnalytics.utInterface(apiName, bizName, map);
    }

    /**
     * 填充map
     */
    private static void buildUtMap(TaskEntity taskEntity, Map<String, Object> map) {
        if (null == map) {
            return;
        }
        if (null == taskEntity) {
            return;
        }

        map.put("aisdk_jobId", taskEntity.getJobId());
        map.put("aisdk_listenerId", taskEntity.getListenerId());
        map.put("aisdk_creatTimes", taskEntity.getCreatTimes());
        map.put("aisdk_bizName", taskEntity.getBizName());

        // Optional fields are added only when non-null, so their keys are absent rather than
        // mapped to null.
        if (null != taskEntity.getTaskType()) {
            map.put("aisdk_taskType", taskEntity.getTaskType().getDescribe());
        }
        if (null != taskEntity.getConsumeTimes()) {
            map.put("aisdk_consumeTimes", taskEntity.getConsumeTimes());
        }

    }

}
