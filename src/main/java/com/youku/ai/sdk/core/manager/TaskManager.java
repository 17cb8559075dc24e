/*
 * Runs tasks either right away on the caller's thread or through the shared single-thread pool. A
 * sync task goes straight to BizInterfaceManager.call; an async one is wrapped in a
 * BizTaskRunnable that gets this manager, and the caller gets back only a submission result.
 * Results are held in a map keyed by task id, which getResult reads, putAiResult removes from and
 * release clears.
 */
package com.youku.ai.sdk.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.core.entity.TaskEntity;
import com.youku.ai.sdk.core.runnable.BizTaskRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务管理
 */
public class TaskManager {
    // 模型管理
    private ModelManager modelManager;
    // 业务接口管理
    private BizInterfaceManager bizInterfaceManager;
    // 线程池管理
    private ThreadExecutorManager threadExecutorManager;

    // 存储异步任务的结果集合
    private Map<String, AiResult> aiResultMap;

    public TaskManager(Context context) {
        // 模型管理
        modelManager = ModelManager.instance(context);
        // 业务接口管理
        bizInterfaceManager = BizInterfaceManager.instance(context);
        // 线程池管理
        threadExecutorManager = ThreadExecutorManager.getSingleton();

        // A plain HashMap with no synchronization, created with initial capacity 16.
        aiResultMap = new HashMap<>(16);
    }

    public void release() {
        if (aiResultMap != null) {
            aiResultMap.clear();
        }
    }

    /**
     * 同步执行任务
     * 
     * @param taskEntity
     * @return AiResult
     */
    public AiResult execTask(TaskEntity taskEntity) {
        return bizInterfaceManager.call(taskEntity.getBizName(), taskEntity.getJobId(),
                taskEntity.getInputParams(), taskEntity.getOutputType());
    }

    /**
     * 异步提交任务
     * 
     * @param taskEntity
     * @return AiResult：只表示任务提交结果
     */
    public AiResult submitAsynTask(TaskEntity taskEntity) {
        // 这里将任务提交入线程池
        threadExecutorManager.execute(new BizTaskRunnable(this, taskEntity));

        // 这里生成一份提交结果
        return CommonTools.buildSuccessResult(null, taskEntity.getInputParams());
    }

    /**
     * 处理异步任务的结果；目前只移除taskId已有的旧结果
     * 
     * @param taskId
     * @param aiResult
     * @param listenerRun
     */
    public void putAiResult(String taskId, AiResult aiResult, boolean listenerRun) {
        // Only an existing entry for the id is removed; the given result and the listenerRun flag
        // are not stored.
        if (aiResultMap.containsKey(taskId)) {
            aiResultMap.remove(taskId);
        }
    }

    /**
     * 根据taskId获取任务结果
     * 
     * @param taskId
     * @return AiResult
     */
    public AiResult getResult(String taskId) {
        // Null or empty ids get INVALID_TASK_ID; ids missing from the map get NO_TASK_ID; the data
        // arguments of both failure results are null.
        if (TextUtils.isEmpty(taskId)) {
            return CommonTools.buildFailResult(FrameworkErrorCodeEnums.INVALID_TASK_ID.getCode(),
                    FrameworkErrorCodeEnums.INVALID_TASK_ID.getDescribe(), null, null);
        }
        if (!aiResultMap.containsKey(taskId)) {
            return CommonTools.buildFailResult(FrameworkErrorCodeEnums.NO_TASK_ID.getCode(),
                    FrameworkErrorCodeEnums.NO_TASK_ID.getDescribe(), null, null);
        }
        return aiResultMap.get(taskId);
    }

}
