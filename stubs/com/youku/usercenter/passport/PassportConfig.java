/*
 * Stand-in for the Youku passport SDK (the maker's sign-in service, not served and not rebuilt):
 * accounts are signed in on this phone by the stand-in login page, which accepts any account name
 * with a password and keeps the session in the app's preferences. The listeners and tokens the
 * app reads behave as the app expects from the real service.
 */
package com.youku.usercenter.passport;

import android.content.Context;

import com.youku.usercenter.passport.listener.IAuthorizeListener;
import com.youku.usercenter.passport.listener.IRefreshTokenListener;

public class PassportConfig {
    public Context mContext;
    public String mAppId;
    public String mAppSecret;
    public Domain mDomain = Domain.DOMAIN_ONLINE;
    public boolean mQQLoginSupport;
    public boolean mWeiboLoginSupport;
    public boolean mWeixinLoginSupport;
    public boolean mTaobaoLoginSupport;
    public boolean mAlipayLoginSupport;
    public PassportTheme mTheme = PassportTheme.THEME_YOUKU;
    public boolean mDebug;
    public boolean mSuccessToast = true;
    public String mForgetPasswordUrl;
    public String mPrivacyUrl;
    public String mAgreementUrl;
    public IAuthorizeListener mAuthorizeListener;
    public IRefreshTokenListener mRefreshTokenListener;
    public Class<?> mNormalGuideLoginFragment;

    public static class Builder {
        private final PassportConfig mConfig = new PassportConfig();

        public Builder(Context context) {
            mConfig.mContext = context.getApplicationContext();
        }

        public Builder setProductLineInfo(String appId, String appSecret) {
            mConfig.mAppId = appId;
            mConfig.mAppSecret = appSecret;
            return this;
        }

        public Builder setDomain(Domain domain) {
            mConfig.mDomain = domain;
            return this;
        }

        public Builder setSNSLoginSupport(boolean qq, boolean weibo, boolean weixin, boolean taobao, boolean alipay) {
            mConfig.mQQLoginSupport = qq;
            mConfig.mWeiboLoginSupport = weibo;
            mConfig.mWeixinLoginSupport = weixin;
            mConfig.mTaobaoLoginSupport = taobao;
            mConfig.mAlipayLoginSupport = alipay;
            return this;
        }

        public Builder setAppIdsAndUrl(String qqId, String weixinId, String weiboId, String weiboUrl, String alipayId) {
            return this;
        }

        public Builder setTheme(PassportTheme theme) {
            mConfig.mTheme = theme;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mConfig.mDebug = debug;
            return this;
        }

        public Builder setAuthorizeListener(IAuthorizeListener listener) {
            mConfig.mAuthorizeListener = listener;
            return this;
        }

        public Builder setRefreshTokenListener(IRefreshTokenListener listener) {
            mConfig.mRefreshTokenListener = listener;
            return this;
        }

        public Builder setPrivacyUrl(String url) {
            mConfig.mPrivacyUrl = url;
            return this;
        }

        public Builder setAgreementUrl(String url) {
            mConfig.mAgreementUrl = url;
            return this;
        }

        public Builder setFullyCustomizeNormalGuideLoginFragment(Class<?> cls) {
            mConfig.mNormalGuideLoginFragment = cls;
            return this;
        }

        public PassportConfig build() {
            return mConfig;
        }
    }
}
