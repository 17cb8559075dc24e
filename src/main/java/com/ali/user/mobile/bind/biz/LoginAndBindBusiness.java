/*
 * Binds an external account to a login and signs in through a remote bind service, reporting the
 * result by broadcast. bind stores the login parameters, puts the account id on the shared request
 * and runs an AsyncTask. Its background step collects environment data, fills the request from the
 * parameters and calls the service through bindAndLogin, which turns the gateway result into a
 * UnifyLoginRes. On the main thread, a null result sends a failure broadcast. Otherwise any next
 * scene, token and extra values are copied into the login parameters, and a notify broadcast
 * carries the result.
 */
package com.ali.user.mobile.bind.biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ali.user.mobile.app.service.BizServiceManager;
import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.core.dataprovider.DataProviderFactory;
import com.ali.user.mobile.core.log.AliUserLog;
import com.ali.user.mobile.core.util.SDKDialogHelper;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.biz.LoginBusiness;
import com.ali.user.mobile.login.data.RDSWraper;
import com.ali.user.mobile.login.filter.LoginResultFilter;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.protocol.GwBizResult;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;
import com.alipay.aliusergw.biz.shared.rpc.model.BindASOReq;
import com.alipay.aliusergw.biz.shared.rpc.model.BindAndLoginRes;

import java.util.Map;

public class LoginAndBindBusiness extends LoginBusiness {
    /**
     * One request object per instance, reused by every bind call; each call overwrites its
     * external account, login id, password and check code fields.
     */
    BindASOReq req = new BindASOReq();

    public LoginAndBindBusiness(BaseFragmentActivity activity, LoginType loginType,
                                LoginResultFilter resultFilter, BaseFragment attachedFragment) {
        super(activity, loginType, resultFilter, attachedFragment);
    }

    /**
     * Returns at once; the outcome arrives only through broadcasts.
     */
    public void bind(LoginParam loginParam, String accountId) {
        mLoginParam = loginParam;
        mLoginParam.loginType = "taobao";
        req.externalAccount = accountId;
        new AsyncTask<Void, Void, UnifyLoginRes>() {

            @Override
            protected UnifyLoginRes doInBackground(Void... params) {
                UnifyLoginRes unifyLoginRes = null;
                try {
                    try {
                        // Environment data is optional: any failure here is logged and the bind
                        // still proceeds without it.
                        mLoginParam.alipayEnvJson = RDSWraper.getRdsData(DataProviderFactory.getApplicationContext());
                        // Extra safe data is collected only when the app id equals this fixed
                        // value.
                        if ("TAOBAO".equals(DataProviderFactory.getDataProvider().getAppId())) {
                            mLoginParam.taobaoEnvJson = RDSWraper.getSafeData(DataProviderFactory.getApplicationContext());
                        }
                    } catch (Exception e) {
                        AliUserLog.e("LoginBusiness", "" + e.getMessage());
                    }
                    // Credentials and check code come from mLoginParam as the caller filled it
                    // before bind.
                    buildBindAsoReq(req, mLoginParam);
                    unifyLoginRes = bindAndLogin(req);
                } catch (RpcException rpcException) {
                    sendBroadCast(new Intent("com.ali.user.sdk.login.FAIL"));
                    dismissProgress();
                    SDKDialogHelper.getInstance().rpcExceptionHandler(rpcException);
                }

                return unifyLoginRes;
            }

            @Override
            protected void onPostExecute(UnifyLoginRes unifyLoginRes) {
                try {
                    if (unifyLoginRes == null) {
                        sendBroadCast(new Intent("com.ali.user.sdk.login.FAIL"));
                        dismissProgress();
                    } else {
                        //login2Next
                        if (!TextUtils.isEmpty(unifyLoginRes.scene)) {
                            // A nonempty scene means the server asked for a further step; scene
                            // and token are stored so the next request can continue it.
                            mLoginParam.scene = unifyLoginRes.scene;
                            mLoginParam.token = unifyLoginRes.token;
                            if (unifyLoginRes.extMap != null) {
                                if (mLoginParam.externParams == null) {
                                    mLoginParam.externParams = unifyLoginRes.extMap;
                                } else {
                                    // Server values overwrite caller values that share the same
                                    // key.
                                    for (Map.Entry<String, String> entry : unifyLoginRes.extMap
                                        .entrySet()) {
                                        mLoginParam.externParams.put(entry.getKey(),
                                            entry.getValue());
                                    }
                                }
                            }
                        }
                        AliUserLog.v("AliUserLoginFragment", unifyLoginRes.msg);
                        // Sent with currentStep "loginPre" whether or not a scene was set;
                        // receivers read the attached result to decide what follows.
                        Intent preNotifyIntent = new Intent("com.ali.user.login.biz.NOTIFYBIZ");
                        preNotifyIntent.putExtra("loginRes", unifyLoginRes);
                        preNotifyIntent.putExtra("currentStep", "loginPre");
                        sendBroadCast(preNotifyIntent);
                    }
                } catch (RpcException rpcException) {
                    sendBroadCast(new Intent("com.ali.user.sdk.login.FAIL"));
                    dismissProgress();
                    SDKDialogHelper.getInstance().rpcExceptionHandler(rpcException);
                }
            }
        }.execute();
    }

    private UnifyLoginRes bindAndLogin(BindASOReq bindASOReq) {
        GwBizResult<BindAndLoginRes> response = BizServiceManager.getBindLoginService()
            .bindAndLogin(bindASOReq);
        // Logging only; a null response is passed on and becomes a null result.
        if (response != null)
            AliUserLog.d("LoginAndBindBusiness", "code = " + response.code + ", message = "
                                                 + response.message);
        if (response != null && response.returnValue != null)
            AliUserLog.d("LoginAndBindBusiness", "nextCode =" + response.returnValue.nextCode);
        return getUnifyLoginRes(bindASOReq, response);
    }

    private void buildBindAsoReq(BindASOReq bindAsoReq, LoginParam loginParam) {
        bindAsoReq.loginId = loginParam.loginAccount;
        bindAsoReq.password = loginParam.loginPassword;
        bindAsoReq.checkCode = loginParam.checkCode;
        bindAsoReq.ccId = loginParam.checkCodeId;
    }

    private UnifyLoginRes getUnifyLoginRes(BindASOReq bindASOReq,
                                           GwBizResult<BindAndLoginRes> response) {
        // A null result makes onPostExecute report failure.
        if (response == null) {
            return null;
        }
        UnifyLoginRes unifyLoginRes = new UnifyLoginRes();
        // The gateway code is kept as its string form.
        unifyLoginRes.code = response.code.toString();
        unifyLoginRes.success = response.success;
        unifyLoginRes.msg = response.message;
        if (bindASOReq != null) {
            unifyLoginRes.tbLoginId = bindASOReq.loginId;
        }
        if (response.returnValue != null) {
            unifyLoginRes.token = response.returnValue.token;
            unifyLoginRes.hid = response.returnValue.havanaId;
            unifyLoginRes.h5Url = response.returnValue.h5Url;
            unifyLoginRes.checkCodeId = response.returnValue.ccId;
            unifyLoginRes.checkCodeUrl = response.returnValue.ccUrl;
            unifyLoginRes.extMap = response.returnValue.ext;
            // The server's next code becomes scene, which onPostExecute copies into the login
            // parameters when nonempty.
            unifyLoginRes.scene = response.returnValue.nextCode;
            unifyLoginRes.actionType = response.actionType;

            // Session token, data and nickname are filled only when the server returned a login
            // response.
            if (response.returnValue.loginResponse != null) {
                unifyLoginRes.ssoToken = response.returnValue.loginResponse.ssotoken;
                unifyLoginRes.data = response.returnValue.loginResponse.data;
                unifyLoginRes.taobaoNick = response.returnValue.loginResponse.taobaoNick;
            }
        }
        return unifyLoginRes;
    }

}
