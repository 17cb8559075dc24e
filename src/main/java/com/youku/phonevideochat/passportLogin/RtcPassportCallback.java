/*
 * Callback through which AliRtcPassport reports login and bind results as a message code plus tip
 * text.
 */
package com.youku.phonevideochat.passportLogin;

/**
 * @explain Passport回调
 */

public interface RtcPassportCallback {
    void PassportCallback(int msgType, String errTips);
}
