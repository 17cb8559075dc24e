/*
 * Adds the raw answer text to a SourceException that carries an ErrorCodes value. response stays
 * null when the one-argument constructor is used.
 */
package com.yunos.tv.exception;

import com.yunos.tv.error.ErrorCodes;

/**
 * A failed mtop request, with the error code and the raw answer when there was one.
 */
public class MTopException extends SourceException {
    private String response;

    public MTopException(ErrorCodes errorCode) {
        super(errorCode);
    }

    public MTopException(ErrorCodes errorCode, String response) {
        super(errorCode);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
