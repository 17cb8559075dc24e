/*
 * Activity that sets no content view and fetches a carrier phone-number token on each launch or
 * new intent. When the token parses, it logs in through a BaseLoginPresenter as a SIM login.
 * Whether the token succeeds or fails, it posts the caller's phone number and protocol details on
 * the kubus event bus and finishes. As the BaseLoginView, it forwards success, error,
 * verification, registration and activity results to the presenter. Most dialog and loading hooks
 * are left empty.
 */
package com.youku;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.navigation.NavigatorManager;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.taobao.login4android.constants.LoginConstants;
import com.youku.arch.util.LogUtil;
import com.youku.dto.PhoneNumberLoginEntry;
import com.youku.kubus.Event;
import com.youku.kubus.EventBus;
import com.youku.loginguide.PhoneAuthHelper;
import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;
import com.youku.responsive.util.ResponsiveUtil;

import java.util.List;

public class QuickLoginActivity extends Activity implements BaseLoginView {

    private static final String TAG = "YKLogin.QuickLoginActivity";

    /**
     * Created once and kept across new intents; each presenter reuses it, so token fields from an
     * earlier request are overwritten rather than reset.
     */
    protected LoginParam mLoginParam;

    /**
     * Rebuilt on every request from the intent extras and handed to subscribers in exitPage.
     */
    private PhoneNumberLoginEntry phoneNumberLoginEntry;

    private BaseLoginPresenter mLoginPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 26 the orientation is left unspecified; on other levels it is locked to portrait
        // only when responsive layout is unsupported.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if(!ResponsiveUtil.isSupportResponsiveLayout()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestTokenAndLogin();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in requestTokenAndLogin would still return the launch
        // intent and its old extras.
        setIntent(intent);
        requestTokenAndLogin();
    }

    private void initLoginPresenter() {
        if (mLoginParam == null) {
            mLoginParam = new LoginParam();
        }
        // A fresh presenter is built on every request, bound to this view and the shared
        // mLoginParam.
        mLoginPresenter = new BaseLoginPresenter(this, mLoginParam);
    }

    private void requestTokenAndLogin() {
        Intent intent = getIntent();
        // These empty defaults apply only when there is no intent; a missing extra still yields
        // null from getStringExtra.
        String number = "";
        String protocol = "";
        String protocolUrl = "";
        if (intent != null) {
            number = intent.getStringExtra("number");
            protocol = intent.getStringExtra("protocolName");
            protocolUrl = intent.getStringExtra("protocolURL");
        }
        phoneNumberLoginEntry = new PhoneNumberLoginEntry();
        phoneNumberLoginEntry.phoneNumber = number;
        phoneNumberLoginEntry.protocal = protocol;
        phoneNumberLoginEntry.protocalUrl = protocolUrl;
        // The presenter must exist before the token request because the success callback calls
        // login on it.
        initLoginPresenter();
        PhoneAuthHelper.getPhoneAuthHelper(this).getLoginToken(3000, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String data) {
                // The callback delivers JSON; if it parses to null, login is skipped but the page
                // still exits.
                TokenRet token = JSON.parseObject(data, TokenRet.class);
                if (token != null) {
                    mLoginParam.tokenType = "NUMBER";
                    mLoginParam.token = token.getToken();
                    mLoginParam.nativeLoginType = LoginConstants.LoginSuccessType.LoginTypeSimLogin.getType();
                    mLoginPresenter.login();
                }
                exitPage();
            }

            @Override
            public void onTokenFailed(String s) {
                exitPage();
            }
        });
    }

    /**
     * Both token outcomes end here: the entry goes to kubus subscribers, then the activity
     * finishes.
     */
    private void exitPage() {
        EventBus eventBus = EventBus.getDefault();
        Event event = new Event();
        event.data = phoneNumberLoginEntry;
        event.type = "kubus://event/notification/quick_login_get_phone_number";
        eventBus.post(event);
        finish();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void toast(String msg, int duration) {

    }

    @Override
    public void onSuccess(LoginParam param, RpcResponse rpcResponse) {
        // dismissLoading is empty here, so success handling is left entirely to the presenter.
        dismissLoading();
        mLoginPresenter.onLoginSuccess(param, rpcResponse);
    }

    @Override
    public void onError(RpcResponse rpcResponse) {
        mLoginPresenter.onLoginFail(rpcResponse);
        if (AppInfoProviderProxy.isDebuggable()) {
            LogUtil.d(TAG, "onError : " + rpcResponse);
        }
    }

    @Override
    public void onNotify(RpcResponse rpcResponse) {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void alert(String s, String s1, String s2, DialogInterface.OnClickListener onClickListener, String s3, DialogInterface.OnClickListener onClickListener1) {
        // Alerts are only logged in debug builds; no dialog is shown and neither click listener is
        // ever called.
        if (AppInfoProviderProxy.isDebuggable()) {
            LogUtil.d(TAG, "alert... : ");
        }
    }

    @Override
    public void alertList(String[] strings, DialogInterface.OnClickListener onClickListener, boolean b) {

    }

    @Override
    public void onNeedVerification(String s, int i) {
        // Verification is delegated to the navigator with this activity as context.
        NavigatorManager.getInstance().navToVerificationPage(this, s, i);
    }

    @Override
    public void onNeedReg(Login2RegParam login2RegParam) {
        if (AppInfoProviderProxy.isDebuggable()) {
            LogUtil.d(TAG, "onNeedReg... : ");
        }
        // isActive() always returns true, so registration always runs: it records an
        // agree-to-register click under this class name and registers directly with the token,
        // switching the site to taobao when the response asks for it.
        String authToken = login2RegParam.token;
        boolean needTaobao = login2RegParam.needTaobao;
        if (isActive()) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-AgreeReg");
            RegistParam registParam = getRegistParam();
            if (needTaobao) {
                registParam.registerSiteString = "taobao";
            }
            mLoginPresenter.directRegister(registParam, authToken, false);
        }
    }

    /**
     * A new object is built on every call, so onNeedReg can set registerSiteString without
     * affecting later calls.
     */
    public static RegistParam getRegistParam() {
        RegistParam registParam = new RegistParam();
        registParam.userSiteHere = true;
        registParam.registSite = 23;
        return registParam;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissAlertDialog() {

    }

    @Override
    public void setLoginAccountInfo(String s) {

    }

    @Override
    public boolean loginFailHandler(RpcResponse rpcResponse) {
        return false;
    }

    /**
     * Returns no saved history account; isHistoryMode below likewise reports false.
     */
    @Override
    public HistoryAccount getHistoryAccount() {
        return null;
    }

    /**
     * The presenter is told this is a Taobao-account login; the site comes from the data provider.
     */
    @Override
    public LoginType getLoginType() {
        return LoginType.TAOBAO_ACCOUNT;
    }

    @Override
    public int getLoginSite() {
        return DataProviderFactory.getDataProvider().getSite();
    }

    @Override
    public Activity getBaseActivity() {
        return this;
    }

    @Override
    public void leadSetFingerPrint(LoginParam loginParam, RpcResponse<LoginReturnData> rpcResponse, BaseLoginPresenter baseLoginPresenter) {
        // The fingerprint step is skipped and handled as a plain login success.
        dismissLoading();
        mLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }

    @Override
    public boolean isHistoryMode() {
        return false;
    }

    @Override
    public String getPageName() {
        // Used as the page name for the registration click record in onNeedReg.
        return getClass().getName();
    }

    @Override
    public void showFingerprintLogin() {
    }

    @Override
    public void onGetRegion(List<RegionInfo> list) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the presenter only once it has been built.
        if (mLoginPresenter != null) {
            mLoginPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
