/*
 * Mutable record of one request as the task manager handles it. It holds which biz runs it, the
 * input and expected output class, the run mode, the creation and consumed times, and either a
 * callback for a one-off job or a listener with its registration id.
 */
package com.youku.ai.sdk.core.entity;

import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.enums.TaskTypeEnums;
import com.youku.ai.sdk.common.interfaces.IAiCallback;
import com.youku.ai.sdk.common.interfaces.IAiListener;

/**
 * One request to the AI SDK as it moves through the task manager: which biz, its input and output type, how it is run, and its callback or listener.
 */
public class TaskEntity {
    private String bizName;
    /**
     * A primitive long, so it reads 0 until set and never null.
     */
    private long creatTimes;
    /**
     * Boxed Long, so null tells that no consumed time has been recorded yet; unboxing it before
     * then throws NullPointerException.
     */
    private Long consumeTimes;
    /**
     * aiCallback and aiListener are separate fields. Nothing here enforces that only one is set or
     * that it matches taskType, so code reading them must check for null.
     */
    private IAiCallback aiCallback;
    private IAiListener aiListener;
    private BaseAiInputParams inputParams;
    /**
     * The job id the callback receives as its jobId argument; it may be null when not assigned.
     */
    private String jobId;
    /**
     * Bounded to BaseAiOutPutParams subclasses, the same bound as the outputType parameter of
     * IBizInterface.bizCall and setListener.
     */
    private Class<? extends BaseAiOutPutParams> outputType;
    private TaskTypeEnums taskType;
    /**
     * The registration id used for listener tasks; it is null for one-off tasks unless it is set.
     */
    private String listenerId;

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public long getCreatTimes() {
        return creatTimes;
    }

    public void setCreatTimes(long creatTimes) {
        this.creatTimes = creatTimes;
    }

    public Long getConsumeTimes() {
        return consumeTimes;
    }

    public void setConsumeTimes(Long consumeTimes) {
        this.consumeTimes = consumeTimes;
    }

    public IAiCallback getAiCallback() {
        return aiCallback;
    }

    public void setAiCallback(IAiCallback aiCallback) {
        this.aiCallback = aiCallback;
    }

    public IAiListener getAiListener() {
        return aiListener;
    }

    public void setAiListener(IAiListener aiListener) {
        this.aiListener = aiListener;
    }

    public BaseAiInputParams getInputParams() {
        return inputParams;
    }

    public void setInputParams(BaseAiInputParams inputParams) {
        this.inputParams = inputParams;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Class<? extends BaseAiOutPutParams> getOutputType() {
        return outputType;
    }

    public void setOutputType(Class<? extends BaseAiOutPutParams> outputType) {
        this.outputType = outputType;
    }

    public TaskTypeEnums getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskTypeEnums taskType) {
        this.taskType = taskType;
    }

    public String getListenerId() {
        return listenerId;
    }

    public void setListenerId(String listenerId) {
        this.listenerId = listenerId;
    }
}
