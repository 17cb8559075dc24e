// Stub: callback of the carrier number-auth SDK (not served).
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;

public interface OnLoginPhoneListener {
    void onGetLoginPhone(LoginPhoneInfo info);

    void onGetFailed(String code);
}
