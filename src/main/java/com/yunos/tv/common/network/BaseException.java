/*
 * Exception holding a numeric code and a message for failed requests; subclasses override handle
 * to act on the failure with a Context and report whether they did.
 */
package com.yunos.tv.common.network;

import android.content.Context;

/**
 * A request failure with a code and a message; handle lets a screen react to it.
 */
public class BaseException extends Exception {
    private int code;
    private String errorMessage;

    /**
     * Leaves code at 0 and errorMessage null.
     */
    public BaseException() {
    }

    public BaseException(int code, String errorMessage) {
        super(errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public BaseException(int code, String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    /**
     * Holds the same text as getMessage when one of the argument-taking constructors was used.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** True when the failure was dealt with; the base class deals with nothing. */
    public boolean handle(Context context) {
        return false;
    }
}
