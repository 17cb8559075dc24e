/*
 * Stand-in for the Youku passport SDK's result callback (maker's sign-in service, not served).
 */
package com.youku.usercenter.passport.remote;

public interface ICallback extends android.os.IInterface {
    void onResult(int code, String message);
}
