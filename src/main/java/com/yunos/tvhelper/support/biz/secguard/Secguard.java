/*
 * Singleton around the security guard SDK. Construction initializes the SDK with the app context
 * and asserts that an app key can be read. appKey picks a static data store index based on the app
 * environment, and appId appends "@android" to that key. createInst, getInst and freeInstIf manage
 * the single instance, and closeObj only logs.
 */
package com.yunos.tvhelper.support.biz.secguard;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;
import com.yunos.tvhelper.support.api.SecguardPublic;

public class Secguard implements SecguardPublic.ISecguard {

    private static Secguard mInst;

    private Secguard() {
        LogEx.i(tag(), "hit");

        SecurityGuardManager.getInitializer().initialize(LegoApp.ctx());

        // 检查appKey
        String appKey = appKey();
        // A missing or invalid key trips the assertion here at construction, instead of failing
        // later wherever appKey is used.
        if (StrUtil.isValidStr(appKey)) {
            LogEx.i(tag(), "app key: " + appKey);
        } else {
            AssertEx.logic("can't get app key, check security guard failed", false);
        }
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new Secguard();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Secguard oldInst = mInst;
            // The instance is cleared before closeObj runs, so haveInst already reports false
            // during teardown.
            mInst = null;
            oldInst.closeObj();
        }
    }

    public static Secguard getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    @Override
    public String appKey() {

        // DAILY uses index 2, while PREPARE and ONLINE share index 1. For example, ONLINE reads
        // the key stored at index 1. The value -1 stays only if the environment matches none of
        // these.
        int appKeyIndex = -1;
        if (LegoAppDef.LegoAppEnv.DAILY == LegoApp.env()) {
            appKeyIndex = 2; // test environment

        } else if (LegoAppDef.LegoAppEnv.PREPARE == LegoApp.env() || LegoAppDef.LegoAppEnv.ONLINE == LegoApp.env()) {
            appKeyIndex = 1; // release environment

        } else {
            AssertEx.logic(false);
        }

        return me().getStaticDataStoreComp().getAppKeyByIndex(appKeyIndex);
    }

    @Override
    public String appId() {
        // For a key "K" the result is "K@android".
        return appKey() + "@android";
    }

    @Override
    public SecurityGuardManager me() {
        // Fetches the manager for the app context on every call. No reference is kept.
        return SecurityGuardManager.getInstance(LegoApp.ctx());
    }
} // class
