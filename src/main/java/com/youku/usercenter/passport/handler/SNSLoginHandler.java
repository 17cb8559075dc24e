/*
 * Drives one third-party sign-in for a host Activity. The constructor picks a provider by login
 * type when the config enables it, and Login passes this object to that provider as its
 * SNSLoginCallback. Provider callbacks are either forwarded to the caller's ICallback or posted to
 * a main-looper Handler, whose handleMessage shows dialogs or toasts or opens MiscActivity for
 * binding a mobile, verifying a device or showing a web page. Both MiscActivity and the provider
 * SDK report back through onActivityResult, which the host Activity must forward. After release,
 * the send methods and onLoginFailure do nothing.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.youku.passport.result.AbsResult;
import com.youku.usercenter.passport.LoginRecordManager;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.activity.MiscActivity;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.util.PassportToastUtils;
import com.youku.usercenter.passport.util.PassportUiUtils;
import com.youku.usercenter.passport.popup.PopupDialog;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSLoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方授权登录处理类
 */
public class SNSLoginHandler implements Handler.Callback, SNSLoginCallback {
    /**
     * 启动MiscActivity的requestCode
     */
    private static final int REQUEST_CODE_MISC = 1000;
    /**
     * Handler消息类型
     */
    private static final int ERROR = 0;
    /**
     * Like ERROR, these are Handler what values read by handleMessage. ERROR carries the result
     * code in arg1 and the message text in obj. BIND_MOBILE and VERIFY_DEVICE carry the result
     * object in obj, and RISK_INTERCEPT carries the interceptor URL as a String.
     */
    private static final int BIND_MOBILE = 1;
    private static final int RISK_INTERCEPT = 2;
    private static final int VERIFY_DEVICE = 3;
    /**
     * 登录类型
     */
    private String loginSite;
    /**
     * 跳转的Activity
     */
    private Activity activity;
    /**
     * 登录结果处理
     */
    private Handler handler;
    /**
     * 回调
     */
    private ICallback<SNSLoginResult> callback;
    /**
     * SDK配置信息
     */
    private PassportConfig config;
    /**
     * 进行第三方授权的Provider
     */
    private SNSLoginProvider loginProvider;

    /**
     * 第三方登录Handler
     *
     * @param context context must be Activity
     */
    public SNSLoginHandler(Activity context, String loginType) {
        // With a null activity or an empty type, every field stays null. Login then does nothing,
        // and isReleased reports true because no handler is created.
        if (context == null || TextUtils.isEmpty(loginType)) {
            return;
        }
        loginSite = loginType;
        activity = context;
        config = PassportManager.getInstance().getConfig();
        // Only the first branch whose type matches and whose support flag is on creates a
        // provider. An unknown or disabled type leaves loginProvider null.
        if (SNSLoginData.TLSITE_YOUKU.equals(loginType) && config.mYoukuLoginSupport) {
            loginProvider = new YoukuLoginProvider(loginType);
        } else if (TextUtils.equals(loginType, SNSLoginData.TLSITE_QQ) && config.mQQLoginSupport) {
            loginProvider = new QQLoginProvider(config.mQQAppId);
        } else if (TextUtils.equals(loginType, SNSLoginData.TLSITE_WECHAT) && config.mMMLoginSupport) {
            loginProvider = new WechatLoginProvider(config.mMMAppId);
            // Only the WeChat path registers this handler with PassportManager; release clears
            // that registration again.
            PassportManager.getInstance().setSNSLoginHandler(this);
        } else if (TextUtils.equals(loginType, SNSLoginData.TLSITE_TAOBAO) && config.mTaobaoLoginSupport) {
            loginProvider = new TaobaoLoginProvider();
        } else if (TextUtils.equals(loginType, SNSLoginData.TLSITE_WEIBO) && config.mWeiboLoginSupport) {
            loginProvider = new WeiboLoginProvider(config.mWeiboAppId, config.mWeiboRedirectUrl);
        } else if (TextUtils.equals(loginType, SNSLoginData.TLSITE_ALIPAY) && config.mAlipayLoginSupport) {
            loginProvider = new AlipayLoginProvider(config.mAlipayAppId);
        }
        // 使用主线程的Looper
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * 处理错误码
     */
    private void handleError(final int errorCode, String errorMessage) {
        // These five codes get a one-button acknowledgement dialog showing the server message. The
        // dialog is skipped while the activity is finishing.
        if (307 == errorCode
                || 313 == errorCode
                || 502 == errorCode
                || 644 == errorCode
                || 744 == errorCode) {
            if (!activity.isFinishing()) {
                PopupDialog pp = new PopupDialog(activity);
                pp.setSingleButton(true);
                pp.setPositiveText(activity.getResources().getString(R.string.passport_dialog_known));
                pp.setMessage(errorMessage);
                final PopupDialog dialog = pp;
                pp.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                pp.show();
            }
        } else if (590 == errorCode) {
            // Code 590 hands off to PassportUiUtils. Code 799 offers a reset-password dialog whose
            // positive button opens the configured forget-password URL in MiscActivity's web view.
            // Every other code only shows a toast.
            PassportUiUtils.handleNeedNewDevice(activity, true);
        } else if (799 == errorCode) {
            if (!activity.isFinishing()) {
                PopupDialog pp = new PopupDialog(activity);
                pp.setPositiveText(activity.getResources().getString(R.string.passport_reset_password));
                pp.setNegativeText(activity.getResources().getString(R.string.passport_cancel));
                pp.setMessage(errorMessage);
                final PopupDialog dialog = pp;
                pp.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        startWebView(PassportManager.getInstance().getConfig().mForgetPasswordUrl, activity.getResources().getString(R.string.passport_reset_password));
                    }
                });
                pp.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                pp.show();
            }
        } else {
            PassportToastUtils.showToast(activity, errorMessage, 2);
        }
    }

    /**
     * 启动MiscActivity
     *
     * @param activity activity
     * @param bundle   extra info
     */
    private void startMiscActivity(Activity activity, Map<String, String> bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, MiscActivity.class);
        // A null map still starts MiscActivity, just without extras.
        if (bundle != null) {
            for (Map.Entry<String, String> entry : bundle.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // REQUEST_CODE_MISC lets onActivityResult tell this screen's result apart from the
        // requests made by the provider SDK.
        activity.startActivityForResult(intent, REQUEST_CODE_MISC);
        // getIdentifier returns 0 when the host package has no resource with that name, so the
        // library's own animations serve as the fallback. A host app can therefore override the
        // transition by naming its own animation the same way.
        int slide = activity.getResources().getIdentifier("passport_slide_in_right", "anim", activity.getPackageName());
        int stay = activity.getResources().getIdentifier("passport_stay_out", "anim", activity.getPackageName());
        activity.overridePendingTransition(slide == 0 ? R.anim.passport_slide_in_right : slide, stay == 0 ? R.anim.passport_stay_out : stay);
    }

    /**
     * 跳转到设备验证页面
     *
     * @param result login result
     */
    private void startVerifyDevice(LoginResult result) {
        Map<String, String> bundle = new HashMap<>();
        // MiscActivity chooses its screen from the type extra, and login_type passes loginSite
        // along.
        bundle.put("type", "verifydevice");
        bundle.put("mobile", result.mMobile);
        bundle.put("region", result.mRegion);
        bundle.put("maskMobile", result.mMaskMobile);
        bundle.put("ytid", result.mYtid);
        bundle.put("login_type", loginSite);
        startMiscActivity(activity, bundle);
    }

    /**
     * 启动MiscActivity
     *
     * @param url   url
     * @param title title
     */
    private void startWebView(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, MiscActivity.class);
        intent.putExtra("type", "webview");
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Here the login site travels as a one-item list under extraStrings, not as a login_type
        // extra as in the map-based screens.
        ArrayList<String> extra = new ArrayList<String>();
        extra.add(loginSite);
        intent.putStringArrayListExtra("extraStrings", extra);
        activity.startActivityForResult(intent, REQUEST_CODE_MISC);
        int slide = activity.getResources().getIdentifier("passport_slide_in_right", "anim", activity.getPackageName());
        int stay = activity.getResources().getIdentifier("passport_stay_out", "anim", activity.getPackageName());
        activity.overridePendingTransition(slide == 0 ? R.anim.passport_slide_in_right : slide, stay == 0 ? R.anim.passport_stay_out : stay);
    }

    /**
     * Returns true after release or after a constructor that returned early. Callers check it
     * first so they never post to a null handler or use a dropped activity.
     */
    private boolean isReleased() {
        return activity == null || handler == null;
    }

    /**
     * 绑定手机号
     *
     * @param result login result
     */
    private void startBindMobile(SNSLoginResult result) {
        Map<String, String> bundle = new HashMap<>();
        bundle.put("type", "bindmobile");
        bundle.put("key", result.mTuserInfoKey);
        bundle.put("mobile", result.mMobile);
        bundle.put("maskMobile", result.mMaskMobile);
        bundle.put("region", result.mRegion);
        bundle.put("login_type", loginSite);
        startMiscActivity(activity, bundle);
    }

    /**
     * 使用SDK中规定的appId等参数登录
     *
     * @param callback callback
     */
    public void Login(ICallback<SNSLoginResult> callback) {
        // Without a provider, the call is ignored and the callback is not stored, so nothing is
        // ever reported back. This happens for an unknown or disabled type and after release.
        if (loginProvider != null) {
            this.callback = callback;
            loginProvider.login(activity, this);
        }
    }

    /**
     * 使用业务自己的appId等参数登录
     *
     * @param callback callback
     */
    public void Login(String clientId, ICallback<SNSLoginResult> callback) {
        if (loginProvider != null) {
            this.callback = callback;
            loginProvider.login(activity, clientId, this);
        }
    }

    public void sendBindRequired(SNSLoginResult result) {
        if (isReleased()) {
            return;
        }
        // Posting the message, instead of calling startBindMobile directly, moves the screen
        // change onto the main thread whatever thread the provider called back on.
        handler.obtainMessage(BIND_MOBILE, result).sendToTarget();
    }

    public void sendRiskIntercept(SNSLoginResult result) {
        if (isReleased()) {
            return;
        }
        // Without an interceptor URL there is no page to open. The result is then posted as an
        // ERROR message with its code and text instead.
        Message message = TextUtils.isEmpty(result.mRiskUserInterceptorUrl) ?
                handler.obtainMessage(ERROR, result.getResultCode(), 0, result.getResultMsg()) :
                handler.obtainMessage(RISK_INTERCEPT, result.mRiskUserInterceptorUrl);
        message.sendToTarget();
    }

    public void sendVerifyRequired(SNSLoginResult result) {
        if (isReleased()) {
            return;
        }
        handler.obtainMessage(VERIFY_DEVICE, result).sendToTarget();
    }

    public void onLoginSuccess(SNSLoginResult result) {
        // The toast and the saved login type both come before the released check, so they still
        // run after release. The risk web view and the callback do not.
        if (PassportManager.getInstance().getConfig().mSuccessToast) {
            PassportToastUtils.showToast(config.mContext, result.getResultMsg(), 1);
        }
        LoginRecordManager.getInstance(config.mContext).saveLoginType(loginSite);
        if (isReleased()) {
            return;
        }
        // When the risk code is 320 or 321 and a URL is present, that page opens in MiscActivity.
        // The caller's onSuccess is still called afterwards.
        if ((result.mRiskErrorCode == 320 || result.mRiskErrorCode == 321)
                && !TextUtils.isEmpty(result.mRiskUserInterceptorUrl)) {
            startWebView(result.mRiskUserInterceptorUrl, null);
        }
        if (null != callback) {
            callback.onSuccess(result);
        }
    }

    public void onLoginFailure(SNSLoginResult result) {
        if (isReleased()) {
            return;
        }
        // The error UI is posted to the main thread, but the callback runs at once on the calling
        // thread. The callback can therefore fire before the toast or dialog appears.
        handler.obtainMessage(ERROR, result.getResultCode(), 0, result.getResultMsg()).sendToTarget();
        if (null != callback) {
            callback.onFailure(result);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown what values match no case but are still reported as handled.
        switch (msg.what) {
            case ERROR:
                handleError(msg.arg1, (String) msg.obj);
                break;
            case BIND_MOBILE:
                SNSLoginResult result = (SNSLoginResult) msg.obj;
                startBindMobile(result);
                break;
            case RISK_INTERCEPT:
                String url = (String) msg.obj;
                startWebView(url, null);
                break;
            case VERIFY_DEVICE:
                LoginResult riskResult = (LoginResult) msg.obj;
                startVerifyDevice(riskResult);
                break;
        }
        return true;
    }

    /**
     * 第三方SDK需要在所在Activity的onActivityResult中调用此方法
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A MiscActivity result becomes a fresh SNSLoginResult that goes straight to the callback.
        // RESULT_OK becomes code 0 with a success message, and any other code becomes an unfilled
        // failure. Without a stored callback the result is dropped.
        if (requestCode == REQUEST_CODE_MISC) {
            if (callback != null) {
                SNSLoginResult result = new SNSLoginResult();
                if (resultCode == Activity.RESULT_OK) {
                    result.setResultCode(0);
                    result.setResultMsg("登录成功");
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        } else {
            if (loginProvider != null) {
                // All other request codes belong to the provider SDK. For QQ, a non-OK result is
                // also reported here as a cancel failure through onLoginFailure, which posts the
                // ERROR toast and calls onFailure.
                loginProvider.onActivityResult(requestCode, resultCode, data);
                if (TextUtils.equals(loginSite, SNSLoginData.TLSITE_QQ) && resultCode != Activity.RESULT_OK && callback != null) {
                    SNSLoginResult result = new SNSLoginResult();
                    result.setResultMsg(config.mContext.getResources().getString(R.string.passport_sns_login_cancel));
                    onLoginFailure(result);
                }
            }
        }
    }

    /**
     * 实现SNSLoginCallback
     *
     * @param result result
     */
    @Override
    public void onBindRequired(Result result) {
        // Each SNSLoginCallback method casts its argument to SNSLoginResult, so providers must
        // pass that type. Each one forwards to the matching send or onLogin method.
        sendBindRequired((SNSLoginResult) result);
    }

    @Override
    public void onFailure(AbsResult result) {
        onLoginFailure((SNSLoginResult) result);
    }

    @Override
    public void onRiskIntercept(Result result) {
        sendRiskIntercept((SNSLoginResult) result);
    }

    @Override
    public void onSuccess(AbsResult result) {
        onLoginSuccess((SNSLoginResult) result);
    }

    @Override
    public void onVerifyRequired(Result result) {
        sendVerifyRequired((SNSLoginResult) result);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Removing all callbacks and messages stops any queued dialog or screen from opening after
        // release. Setting the handler to null makes isReleased true for any later provider
        // callbacks.
        PassportManager.getInstance().clearSNSLoginHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        activity = null;
        callback = null;
        loginProvider = null;
    }
}
