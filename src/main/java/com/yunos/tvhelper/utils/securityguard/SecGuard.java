/*
 * Wraps the security guard SDK in a process-wide singleton that is created only when the app's
 * "SECGUARD" module status asks for initialization. Creating the instance initializes the SDK with
 * the app context and checks that an app key can be read. All accessors then delegate to the SDK
 * manager, picking the store, dynamic-encrypt or static-encrypt component on each call.
 */
package com.yunos.tvhelper.utils.securityguard;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;

public class SecGuard {
    private static SecGuard mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Call createInst once before getInst; a second call trips this assertion.
        AssertEx.logic(null == mInst);

        if (LegoApp.mstat("SECGUARD").mNeedInit) {
            mInst = new SecGuard();
        }
    }

    public static void freeInstIf() {
        if (null != mInst) {
            SecGuard bak = mInst;
            // The field is cleared before closeObj runs, so haveInst already reports false during
            // teardown.
            mInst = null;
            bak.closeObj();
        }
    }

    public static SecGuard getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private SecGuard() {

        LogEx.i(tag(), "hit");
        // Initialization has to come before appKey reads the static data store; its return code is
        // only logged, not checked.
        int ret = SecurityGuardManager.getInitializer().initialize(LegoApp.ctx());
        LogEx.i(tag(), "init security guard return " + ret);

        String appKey = appKey();
        if (StrUtil.isValidStr(appKey)) {
            LogEx.i(tag(), "app key: " + appKey);

        } else {
            // An empty or invalid key is treated as a logic failure rather than being returned.
            AssertEx.logic("can't get app key, check security guard failed", false);
        }
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    public String appKey() {

        int idx;
        // DAILY reads key index 2, PREPARE and ONLINE both read index 1, and any other environment
        // falls through to -1 with an assertion.
        if (LegoAppDef.LegoAppEnv.DAILY == LegoApp.env()) {

            idx = 2;

        } else if (LegoAppDef.LegoAppEnv.PREPARE == LegoApp.env()) {

            idx = 1;


        } else if (LegoAppDef.LegoAppEnv.ONLINE == LegoApp.env()) {

            idx = 1;

        } else {

            // should not hit
            idx = -1;
            AssertEx.logic(false);
        }

        return me().getStaticDataStoreComp().getAppKeyByIndex(idx);
    }

    public IStaticDataStoreComponent staticDataStore() {
        return me().getStaticDataStoreComp();
    }

    public IDynamicDataEncryptComponent dynamicDataEncrypt() {
        return me().getDynamicDataEncryptComp();
    }

    public IStaticDataEncryptComponent staticDataEncrypt() {
        return me().getStaticDataEncryptComp();
    }

    private SecurityGuardManager me() {
        // The manager is looked up again on every call, and no component is cached in this object.
        return SecurityGuardManager.getInstance(LegoApp.ctx());
    }
}
