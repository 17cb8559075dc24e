/*
 * Common base of every biz input: the run mode of the task and a JSON block of SDK facts.
 */
package com.youku.ai.sdk.common.entity;

import com.youku.ai.sdk.common.enums.TaskTypeEnums;
import org.json.JSONObject;

/**
 * Base of every biz input: how the task should run and the SDK facts sent along.
 */
public class BaseAiInputParams {
    /**
     * One of SYNC, ASYN, ADD_LISTENER or REMOVE_LISTENER; null until set.
     */
    private TaskTypeEnums taskType;
    /**
     * A mutable JSONObject kept by reference rather than copied.
     */
    private JSONObject aiSdkInfo;

    public TaskTypeEnums getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskTypeEnums taskType) {
        this.taskType = taskType;
    }

    public JSONObject getAiSdkInfo() {
        return aiSdkInfo;
    }

    public void setAiSdkInfo(JSONObject aiSdkInfo) {
        this.aiSdkInfo = aiSdkInfo;
    }
}
