/*
 * Implements the engine's user-track callbacks by turning device-connection and now-playing events
 * into named TBS custom events with string properties. The constructor configures and initializes
 * TBS with the context's current app key. Every handler builds a Properties map and sends it
 * through commitEvent. closeObj uninitializes TBS and drops the context, so handlers are meant to
 * run between construction and closeObj.
 */
package com.yunos.tvhelper.util;

import android.content.Context;

import com.taobao.statistic.TBS;
import com.yunos.account.dao.Token;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.security.SecurityBox;
import com.yunos.lib.tvhelperengine.usertack.UserTracker;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.Properties;

public class EngHelper_utEvt implements UserTracker.IEngHelper_UtEvt {

    private Context mCtx;

    private String tag() {
        return LogEx.tag(this);
    }

    public EngHelper_utEvt(Context ctx) {
        mCtx = ctx;

        String appKey = SecurityBox.getCurrentAppKey(ctx);
        LogEx.i(tag(), "app key: " + appKey);

        // Environment, key and security-SDK support are all set before TBS.init() is called.
        TBS.setEnvironment(mCtx);
        TBS.setKey(appKey, "<APP_SECRET>");
        TBS.turnOnSecuritySDKSupport();
        TBS.init();
    }

    public void closeObj() {
        TBS.uninit();

        mCtx = null;
    }

    @Override
    public void handle_connected(DevInfo info) {
        AssertEx.logic(info != null);

        // Both ids default to "-1", so the event still carries values when the user is not logged
        // in, when the token has no login id that StrUtil.isValidStr accepts, or when the device
        // UUID fails that check.
        String userId = "-1";
        String devUUID = "-1";

        final boolean bIsLogin = TokenManager.isLogin(mCtx);
        if (bIsLogin) {
            Token curToken = TokenManager.getToken();
            if (null != curToken && StrUtil.isValidStr(curToken.loginId)) {
                userId = curToken.loginId;
            }
        }

        if (StrUtil.isValidStr(info.mDevUUID)) {
            devUUID = info.mDevUUID;
        }

        LogEx.i(tag(), "is login: " + bIsLogin + ", user id: " + userId + ", uuid: " + devUUID);

        Properties prop = new Properties();
        // Login state is sent as "1" or "0" rather than as the boolean's text.
        prop.setProperty("is_login", bIsLogin ? "1" : "0");
        prop.setProperty("user_id", userId);
        prop.setProperty("uuid", devUUID);

        commitEvent("Doing_Click", prop);
    }

    @Override
    public void handle_nowPlayingClick(String type) {
        LogEx.i(tag(), "type: " + type);

        Properties prop = new Properties();
        prop.setProperty("type", type);

        commitEvent("Doing_Click", prop);
    }

    @Override
    public void handle_nowPlayingExpose(String type) {
        LogEx.i(tag(), "type: " + type);

        Properties prop = new Properties();
        prop.setProperty("type", type);

        commitEvent("Doing_Expose", prop);
    }

    private void commitEvent(String name, Properties prop) {
        TBS.Ext.commitEvent(name, prop);
    }

}
