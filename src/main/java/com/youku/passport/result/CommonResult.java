/*
 * Carries a passport answer. The code and message go through accessors, while content is a public
 * field with no accessor.
 */
package com.youku.passport.result;

/**
 * A passport answer: its result code and message plus the content itself.
 */
public class CommonResult<T> {
    private int resultCode;
    private String resultMsg;
    public T content;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
