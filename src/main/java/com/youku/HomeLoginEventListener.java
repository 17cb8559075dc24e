/*
 * Handles taps on the home login guide by mapping each item id to a login route. The routes are
 * one-tap phone auth through the guide wrapper, mobile or account login through LoginController,
 * or third-party SNS auth through Passport. The phone and SNS routes are gated by the agreement
 * checkbox in the host activity, and SNS taps are also throttled per item. A tap that starts a
 * route shows the wrapper's loading view, while blocked, skipped or unknown ids show none. Token
 * failure and the skip item both close the guide through the dismiss listener.
 */
package com.youku;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.Toast;

import com.draralor.utils.Logger;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.taobao.login4android.constants.LoginStatus;
import com.taobao.login4android.login.LoginController;
import com.taobao.orange.OrangeConfig;
import com.youku.arch.util.LogUtil;
import com.youku.loginguide.LoginGuideWrapperBase;
import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;
import com.youku.usercenter.passport.api.Passport;
import com.youku.usercenter.passport.intercept.R;
import com.youku.v2.home.delegate.LoginGuideWrapper;

public class HomeLoginEventListener implements LoginGuideWrapperBase.LoginGuideEventListener {
    public static String TAG = "YKLogin.EventListener";
    protected LoginGuideWrapper mLoginGuideWrapper;
    protected Activity mActivity;
    protected LoginDismissListener mLoginDismissListener;
    /**
     * Time of the last SNS auth actually started; it is not updated when a tap is rejected, so the
     * gap is measured from the last accepted tap.
     */
    private long mLastClickTime;
    /**
     * Minimum milliseconds between two accepted taps on the same SNS item while openClickGap() is
     * on.
     */
    public static final int REPEAT_CLICK_GAP = 3000;
    /**
     * Item id of the last SNS auth started; null until the first one, so the first tap never
     * matches.
     */
    private String mLastLoginType;

    /**
     * Only failure changes state: success just logs in debug builds, while failure closes the
     * guide via runOnUiThread so the page is dismissed on the UI thread whichever thread delivers
     * the callback.
     */
    private TokenResultListener mTokenResultListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            if (AppInfoProviderProxy.isDebuggable()) {
                LogUtil.d(TAG, "phoneNumberLogin onTokenSuccess..." + s);
            }
        }
        @Override
        public void onTokenFailed(String s) {
            if (AppInfoProviderProxy.isDebuggable()) {
                LogUtil.d(TAG, "phoneNumberLogin onTokenFailed..." + s);
            }
            if (null != mActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDismissListener.dismissLoginGuidePage();
                    }
                });
            }
        }
    };


    public HomeLoginEventListener(Activity activity, LoginGuideWrapper loginGuideWrapper, LoginDismissListener loginDismissListener) {
        mActivity = activity;
        mLoginGuideWrapper = loginGuideWrapper;
        mLoginDismissListener = loginDismissListener;
    }

    @Override
    public void onLoginItemClick(String itemId, boolean isHidden) {
        // Tags the login as coming from the home intercept before any route starts.
        LoginStatus.mFrom = "homeintercept";
        // Null when the host layout has no protocol checkbox; the agreement checks below are then
        // skipped.
        CheckBox checkBox = (CheckBox) mActivity.findViewById(R.id.login_protocol_checkbox);
        boolean needShowLoading = false;
        boolean intercept = false;
        switch (itemId) {
            case "phone":
                needShowLoading = true;
                intercept = false;
                // An unchecked agreement box shows a toast asking the user to accept the service
                // agreement and breaks with intercept set, so no login starts and no loading is
                // shown.
                if (checkBox != null && !checkBox.isChecked()) {
                    Toast.makeText(mActivity, "请选择同意服务协议", Toast.LENGTH_SHORT).show();
                    intercept = true;
                    break;
                }
                mLoginGuideWrapper.phoneNumberLogin(mActivity, true, mTokenResultListener);
                break;
            // The mobile and account routes open the login UI with a flag choosing the fragment
            // and do not check the agreement box.
            case "number":
                needShowLoading = true;
                intercept = false;
                Bundle mobileParam = new Bundle();
                mobileParam.putBoolean("launchMobileLoginFragment", true);
                LoginController.getInstance().userLogin(true, true, mobileParam);
                break;
            case "account":
                needShowLoading = true;
                intercept = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("launchLoginFragment", true);
                LoginController.getInstance().userLogin(true, true, bundle);
                break;
            case "taobao":
            case "alipay":
            case "qzone":
            case "wechat":
            case "sina":
            case "huawei":
                needShowLoading = true;
                long currentClickTime = System.currentTimeMillis();
                // Drops a repeat tap: wechat accepted at 8000 ms and wechat again at 10000 ms
                // gives 2000 < 3000, so it returns before any loading; alipay at 10000 ms passes
                // because the type differs.
                if ((currentClickTime - mLastClickTime < REPEAT_CLICK_GAP) && openClickGap() && TextUtils.equals(itemId, mLastLoginType)) {
                    Logger.e(TAG, "click " + itemId + " too fast");
                    return;
                }

                intercept = false;
                if (checkBox != null && !checkBox.isChecked()) {
                    Toast.makeText(mActivity, "请选择同意服务协议", Toast.LENGTH_SHORT).show();
                    intercept = true;
                    break;
                }
                // Recorded only after the agreement check passes, so a blocked tap does not start
                // the gap.
                mLastClickTime = currentClickTime;
                mLastLoginType = itemId;
                Passport.SNSAuth("homeintercept", itemId);
                break;
            // needShowLoading stays false here and in default, so skip closes the guide without
            // loading and unknown ids do nothing.
            case "skip":
                intercept = true;
                mLoginDismissListener.dismissLoginGuidePage();
                break;
            default:
                intercept = false;
                break;
        }
        if(needShowLoading) {
            if (!intercept && mLoginGuideWrapper != null) {
                mLoginGuideWrapper.showLoadding(mActivity);
            }
        }
    }

    /**
     * Remote switch read from Orange config, defaulting to "true" when unset; any value other than
     * exactly "true" disables the repeat-tap gap.
     */
    public static boolean openClickGap() {
        return "true".equals(OrangeConfig.getInstance().getConfig("passport_switch_rollback", "home_click_gap", "true"));
    }
}
