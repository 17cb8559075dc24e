/*
 * Wraps an ErrorCodes value in a BaseException so that the code and message callers read come from
 * that value rather than from the base fields. The handle method reacts by logging a warning for
 * RES_NOT_EXIST or by toasting the message for any other code.
 */
package com.yunos.tv.exception;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.network.BaseException;
import com.yunos.tv.error.ErrorCodes;

public class SourceException extends BaseException {
    private static final long serialVersionUID = 1L;
    /**
     * Set by every constructor; getCode, getErrorMessage and getErrorString fall back to the base
     * class only when this is null.
     */
    private ErrorCodes errorCode;

    public ErrorCodes getErrorCode() {
        return errorCode;
    }

    public SourceException(ErrorCodes errorCode, Throwable cause) {
        // The base receives the numeric code and an empty message; the readable text is later
        // taken from errorCode, not from the base.
        super(errorCode.getCode(), "", cause);
        this.errorCode = errorCode;
    }

    public SourceException(ErrorCodes errorCode) {
        super(errorCode.getCode(), "");
        this.errorCode = errorCode;
    }

    /**
     * Gives the same result as getErrorMessage.
     */
    public String getErrorString() {
        if (errorCode != null) {
            return errorCode.getErrMsg();
        }
        return super.getErrorMessage();
    }

    @Override
    public int getCode() {
        if (errorCode != null) {
            return errorCode.getCode();
        }
        return super.getCode();
    }

    @Override
    public String getErrorMessage() {
        if (errorCode != null) {
            return errorCode.getErrMsg();
        }
        return super.getErrorMessage();
    }

    public SourceException() {
        // Defaults to ErrorCodes.NULL so that the switch in handle has a non-null value to
        // dispatch on, since switching on a null enum throws NullPointerException.
        errorCode = ErrorCodes.NULL;
    }

    @Override
    public boolean handle(Context context) {
        switch (errorCode) {
        case RES_NOT_EXIST:
            if (LogProviderProxy.isLoggable(Log.WARN)) {
                LogProviderProxy.w("http", "SourceException -- handle -- RES_NOT_EXIST unhandle!");
            }
            // return it to caller's handle method
            return false;
        default:
            // The emptiness check keeps a blank toast from appearing when the code carries no
            // message text.
            if (!TextUtils.isEmpty(getErrorMessage())) {
                Toast.makeText(context, getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
}
