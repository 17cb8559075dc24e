package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.support.annotation.NonNull;

import com.yunos.tvhelper.support.api.MtopPublic;

import com.youku.usercenter.passport.Domain;

/**
 * YKAPP_DOMAIN picks which branch of initPassportSdk is used: constant test values or the online
 * ID.
 */
public class YkLoginDef {

    public static final String YKAPP_ID_TEST = "YOUR_YKAPP_ID_TEST";
    public static final String YKAPP_SECRET_TEST = "YOUR_YKAPP_SECRET_TEST";
    public static final String YKAPP_ID_ONLINE = "YOUR_YKAPP_ID_ONLINE";

    public static final Domain YKAPP_DOMAIN = Domain.DOMAIN_ONLINE;

    public static final String APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
    public static final String APP_ID_ALIPAY = "YOUR_ALIPAY_APP_ID";

    /**
     * The result of a Youku login run: the session on success, the cloud error otherwise.
     */
    public interface IYkLoginListener {
        void onYkLoginSucc(@NonNull YkLoginSession session);

        void onYkLoginFailed(MtopPublic.MtopErr err);
    }

    /**
     * A Youku login as it is built up: the tokens of the authorization, the yktk cookie and the
     * user's profile.
     */
    public static class YkLoginSession {
        public String accessToken;
        public long expiresIn;
        public String refreshToken;
        public String tokenType;
        public String yktk;

        public String id;
        public String name;
        public String gender;
        public String description;
        public String link;
        public String avatar;
        public String avatarLarge;
        public String ytid;

        @Override
        public String toString() {
            return "[id: " + id + ", name: " + name + ", token type: " + tokenType + "]";
        }
    }

}
