/*
 * Uniform outcome object that SDK calls return and that callbacks and listeners receive. It is
 * filled through setters and has a short text form.
 */
package com.youku.ai.sdk.common.entity;

/**
 * Outcome of an AI SDK call: a code (FrameworkErrorCodeEnums.OK on success), a message, and the
 * output data with its type, tagged with the job and biz it belongs to.
 */
public class AiResult {
    /**
     * Boxed Integer: compare it with FrameworkErrorCodeEnums.OK.getCode() using equals, not ==,
     * since == on Integer compares references.
     */
    private Integer code;
    private String message;
    private Object data;
    /**
     * A raw Class recorded beside data so that a receiver can check or cast the Object before
     * using it.
     */
    private Class dataType;
    private String jobId;
    private String bizName;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Class getDataType() {
        return dataType;
    }

    public void setDataType(Class dataType) {
        this.dataType = dataType;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    @Override
    public String toString() {
        // Leaves out data, dataType and bizName. For example, code 0 with message "success" and
        // job "j1" prints "AiResult[0, success, job=j1]".
        return "AiResult[" + code + ", " + message + ", job=" + jobId + "]";
    }
}
