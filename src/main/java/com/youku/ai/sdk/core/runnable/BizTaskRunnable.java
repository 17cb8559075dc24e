/*
 * Executes one asynchronous task and delivers its outcome. run() asks the TaskManager to execute
 * the TaskEntity and turns any failure into an AiResult. It then stamps that result with the job
 * id and biz name, reports it through DataTools, hands it to the task's callback and finally
 * stores it in the TaskManager. The cache flag passed to putAiResult depends on what the callback
 * returned.
 */
package com.youku.ai.sdk.core.runnable;

import android.support.annotation.NonNull;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.exceptions.AiSdkException;
import com.youku.ai.sdk.common.interfaces.IAiCallback;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.core.entity.TaskEntity;
import com.youku.ai.sdk.core.manager.TaskManager;
import com.youku.ai.sdk.core.tools.DataTools;

/**
 * 代表一个异步任务
 */

public
class BizTaskRunnable implements Runnable {

    private TaskEntity taskEntity;
    private TaskManager taskManager;

    public BizTaskRunnable(@NonNull TaskManager taskManager, @NonNull TaskEntity taskEntity) {
        this.taskManager = taskManager;
        this.taskEntity = taskEntity;
    }

    public
    @Override
    void run() {
        // Both fields are marked @NonNull, but run() still checks them; the else branch only
        // reports a failure, with no callback and no stored result.
        if (null != taskManager && null != taskEntity) {
            AiResult aiResult = null;
            try {
                aiResult = taskManager.execTask(taskEntity);
            } catch (Throwable tr) {
                AiSdkLogTools.printStackTrace(tr);
                // 当出现AiSdkException时，取内部AiResult
                if (tr instanceof AiSdkException) {
                    // An AiSdkException carries its own result. Any other Throwable leaves
                    // aiResult null and falls through to the generic failure below.
                    aiResult = ((AiSdkException) tr).getAiResult();
                }
            }
            // Also covers execTask returning null, or an AiSdkException without a result, so every
            // later step gets a non-null result.
            if (null == aiResult) {
                AiResult failResult = CommonTools.buildFailResult(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode(),
                        FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe(), null, taskEntity.getInputParams());
                aiResult = failResult;
            }
            DataTools.fillAiesult(aiResult, taskEntity);

            // exec spend times
            long spaceTime = System.currentTimeMillis() - taskEntity.getCreatTimes();
            AiSdkLogTools.D(String.format("%s -->jobId(%s) --> space(%s)", "BizTaskRunnable", taskEntity
                    .getJobId(), String.valueOf(spaceTime)));

            // ut统计
            DataTools.utInterfaceAiResult("submitAsynTask", taskEntity, aiResult);

            IAiCallback aiCallback = taskEntity.getAiCallback();
            boolean hasCb = false;
            String jobId = taskEntity.getJobId();
            if (null != aiCallback) {
                // The code decides whether onSuccess or onFail runs; whichever runs returns the
                // flag kept in hasCb.
                if (CommonTools.isSuccess(aiResult.getCode())) {
                    hasCb = aiCallback.onSuccess(jobId, aiResult);
                } else {
                    hasCb = aiCallback.onFail(jobId, aiResult);
                }
            }
            // 非hasCb时，需要将taskJob写入缓存
            boolean hasCache = !hasCb;
            // Runs whether or not a callback exists; with no callback, hasCb stays false, so the
            // result is stored with hasCache true.
            taskManager.putAiResult(jobId, aiResult, hasCache);
        } else {
            AiSdkLogTools.E("taskManager = null or taskEntity = null");
            String message = String.format(FrameworkErrorCodeEnums.FAIL_MSG.getDescribe(), "taskManager = null or taskEntity =" +
                " null");
            AiResult failResult = new AiResult();
            failResult.setCode(FrameworkErrorCodeEnums.FAIL_MSG.getCode());
            failResult.setMessage(message);
            DataTools.utInterfaceAiResult("submitAsynTask", taskEntity, failResult);
        }
    }

}
