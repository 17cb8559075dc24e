/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt): a sign-in asked of it fails with "sign-in service unavailable", which the app handles.
 */
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;

import java.util.List;

public interface BaseLoginView {
    boolean isActive();

    void toast(String msg, int duration);

    void onSuccess(LoginParam param, RpcResponse rpcResponse);

    void onError(RpcResponse rpcResponse);

    void onNotify(RpcResponse rpcResponse);

    void dismissLoading();

    void alert(String title, String msg, String positive, DialogInterface.OnClickListener positiveListener,
               String negative, DialogInterface.OnClickListener negativeListener);

    void alertList(String[] items, DialogInterface.OnClickListener listener, boolean cancelable);

    void onNeedVerification(String url, int requestCode);

    void onNeedReg(Login2RegParam param);

    void showLoading();

    void dismissAlertDialog();

    void setLoginAccountInfo(String account);

    boolean loginFailHandler(RpcResponse rpcResponse);

    HistoryAccount getHistoryAccount();

    LoginType getLoginType();

    int getLoginSite();

    Activity getBaseActivity();

    void leadSetFingerPrint(LoginParam param, RpcResponse<LoginReturnData> rpcResponse, BaseLoginPresenter presenter);

    boolean isHistoryMode();

    String getPageName();

    void showFingerprintLogin();

    void onGetRegion(List<RegionInfo> regions);
}
