/*
 * Pairs each request error with a numeric code and the message shown to the user, read through the
 * getters. The codes fall into three ranges: 404, then 1001–1004 for the MTOP_ constants and
 * 2001–2015 for the SERVERERROR_ ones. No two share a code, but nothing enforces that, so a new
 * constant must pick an unused one.
 */
package com.yunos.tv.error;

/**
 * Errors of the data requests, each with its code and the message shown to the user.
 */
public enum ErrorCodes {
    /**
     * NULL is a real constant with code 0, separate from a null reference, so callers must test
     * for it explicitly.
     */
    NULL(0, ""),
    RES_NOT_EXIST(404, "The content does not exist"),
    MTOP_DATA_ERROR(1001, "The data returned is wrong"),
    MTOP_MESSAGE_FAIL(1002, "The request failed"),
    MTOP_SERVER_FAIL(1003, "The server failed"),
    MTOP_UPLOAD_DATA_FAIL_BIZ_TOKEN_ERROR(1004, "Login expired, please log in again"),
    SERVERERROR_DATA_NULL(2001, "The server returned no data"),
    SERVERERROR_UNKNOWN(2002, "Unknown server error"),
    SERVERERROR_FAIL(2003, "The server refused the request"),
    SERVERERROR_NO_API(2004, "The service does not exist"),
    SERVERERROR_UNSUPPORTREQUESTMETHOD(2005, "Request method not supported"),
    SERVERERROR_ACCESS_FROBIDDEN(2006, "Access forbidden"),
    SERVERERROR_CACHE_OVER_EXPIRE(2007, "The cached data has expired"),
    SERVERERROR_REQUEST_FREQUENTLY(2008, "Too many requests, please try later"),
    SERVERERROR_INVALID_PARAMS(2009, "Invalid request parameters"),
    SERVERERROR_TIMESTAMP_FORMAT_ERROR(2010, "Wrong time format"),
    SERVERERROR_TIMESTAMP_OVER_TIME(2011, "The device time is wrong"),
    SERVERERROR_VERSION_FAIL(2012, "Version not supported"),
    SERVERERROR_NO_ERRORCODE(2013, "The server gave no error code"),
    SERVERERROR_SYS(2014, "Server system error"),
    SERVERERROR_EERROR(2015, "Server exception");

    private final int code;
    private final String errMsg;

    ErrorCodes(int code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }

    /**
     * This enum offers no lookup from a code back to its constant; callers compare codes or
     * constants themselves.
     */
    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
