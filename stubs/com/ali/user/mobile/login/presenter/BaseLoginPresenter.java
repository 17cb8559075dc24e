/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt): a sign-in asked of it fails with "sign-in service unavailable", which the app handles.
 */
package com.ali.user.mobile.login.presenter;

import android.content.Intent;
import android.util.Log;

import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.rpc.RpcResponse;

public class BaseLoginPresenter {
    public static final int CODE_UNAVAILABLE = -1;

    private final BaseLoginView mView;
    private final LoginParam mParam;

    public BaseLoginPresenter(BaseLoginView view, LoginParam param) {
        mView = view;
        mParam = param;
    }

    /**
     * Signs in with the param; the stand-in service answers unavailable.
     */
    public void login() {
        if (mView.isActive()) {
            mView.onError(unavailable());
        }
    }

    public void directRegister(RegistParam param, String token, boolean fromLogin) {
        if (mView.isActive()) {
            mView.onError(unavailable());
        }
    }

    public void onLoginSuccess(LoginParam param, RpcResponse response) {
        Log.i("BaseLoginPresenter", "login succ: " + response);
    }

    public void onLoginFail(RpcResponse response) {
        Log.w("BaseLoginPresenter", "login failed: " + response);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static RpcResponse unavailable() {
        RpcResponse r = new RpcResponse();
        r.code = CODE_UNAVAILABLE;
        r.message = "sign-in service unavailable";
        return r;
    }
}
