/*
 * Holds the decoded reply of one remote API call: the api name, the status strings in ret, the
 * payload in data, plus code, success and message. isRequestSuccess checks the first status string
 * or the success flag, and errorToMtopErrorCode turns failure status strings into ErrorCodes
 * values.
 */
package com.yunos.tv.entity;

import com.yunos.tv.error.ErrorCodes;

import java.io.Serializable;

public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 调用的api
     */
    public String api;

    /**
     * 返回值标记<br>
     * SUCCESS::调用成功<br>
     */
    public String[] ret;

    public String v;

    /**
     * 业务数据
     */
    public T data;

    public int code;

    public boolean success;
    
    /**
     * 返回码信息
     */
    public String message;

    public boolean isRequestSuccess() {
        // ret[0] is evaluated before success, so a null or empty ret throws even when success is
        // true.
        return ret[0].contains("SUCCESS") || success;
    }

    public ErrorCodes errorToMtopErrorCode() {
        // Entries are scanned in order and the first one matching any pattern decides the result.
        // Within one entry the checks run top-down, so an entry holding two patterns maps to the
        // earlier check. If nothing matches, including an empty ret, the result is
        // SERVERERROR_UNKNOWN.
        for(String errorStr : ret) {
            if (errorStr.contains("FAIL_BIZ_USER_TOKEN_ERROR")) {
                return ErrorCodes.MTOP_UPLOAD_DATA_FAIL_BIZ_TOKEN_ERROR;
            } else if(errorStr.contains("FAIL_BIZ_PARAM_MISSING")) {
                return ErrorCodes.SERVERERROR_INVALID_PARAMS;
            } else if(errorStr.contains("FAIL_BIZ_SYS_FAIL")) {
                return ErrorCodes.SERVERERROR_SYS;
            } else if(errorStr.contains("FAIL_SYS_HSF_THROWN_EXCEPTION")) {
                return ErrorCodes.SERVERERROR_EERROR;
            } else if(errorStr.contains("SYS_NO_RESOURCE")) {
                return ErrorCodes.RES_NOT_EXIST;
            }
        }
        return ErrorCodes.SERVERERROR_UNKNOWN;
    }
}
