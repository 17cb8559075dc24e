/*
 * Application subclass that sets up process-wide services when the app starts and releases them on
 * terminate. onCreate records the instance for getApplication, then initializes logging and the
 * account and UUID globals in every process. It creates the engine, UI, input, microphone, media,
 * sensor, web container and app-store singletons only in the process whose name equals the package
 * name. onTerminate repeats that process check and frees the same modules in reverse order of
 * creation.
 */
package com.yunos.tvhelper;

import android.app.Application;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.util.PhoneInfo;
import android.util.Log;

import com.yunos.account.client.YunosAccountClient;
import com.yunos.commons.info.MobileInfo;
import com.yunos.lib.tvhelperengine.TVHelperEngine;
import com.yunos.lib.tvhelperengine.security.SecurityBox;
import com.yunos.tvhelper.util.AppUtil;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.activitys.MutilMediaProfile;
import com.yunos.tvhelper.appstore.EngHelper_AsModule;
import com.yunos.tvhelper.asr.ASRVCModule;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;
import com.yunos.tvhelper.popupwd.AppInstallFailedErrorCode;
import com.yunos.tvhelper.popupwd.AppStorePacketAction;
import com.yunos.tvhelper.remotecontrol.EngHelper_RcModule;
import com.yunos.tvhelper.remotecontrol.MicManager;
import com.yunos.tvhelper.remotecontrol.RcSensorMgr;
import com.yunos.tvhelper.util.EngHelper_utEvt;

public class TVHelperApplication extends Application {

    /**
     * Assigned at the start of onCreate; getApplication returns null before that.
     */
    private static TVHelperApplication sApp;

    /**
     * The running application, set in onCreate.
     */
    public static TVHelperApplication getApplication() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;

        LogEx.init(this, "TVHelper", false);
        LogEx.w("", "BuildConfig.DEBUG: " + BuildConfig.DEBUG);

        initGlobalParams();

        String procName = AppUtil.getMyProcessName(this);
        LogEx.w("", "process name: " + procName);
        // Other processes of this package skip the singletons and get only logging and the global
        // params.
        if (procName.equalsIgnoreCase(getPackageName())) {
            TVHelperEngine.createInst(this, new EngHelper_RcModule(this), new EngHelper_utEvt(this), new EngHelper_AsModule(this));
            TVHelperUI.createInst(this);

            ProcessThirdParty.init(this, false);

            idcModules_init();
            InputBoostThreadUtil.getRemoteThreadUtil().init();
            MicManager.createInst();
            MutilMediaProfile.createInstance(this);
            RcSensorMgr.createInst(this);
            windVane_init();
            scanLogin_init();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        String procName = AppUtil.getMyProcessName(this);
        LogEx.w("", "process name: " + procName);
        // Teardown runs in the reverse of onCreate's order; keep both lists mirrored when adding a
        // module.
        if (procName.equalsIgnoreCase(getPackageName())) {
            scanLogin_freeIf();
            windVane_freeIf();
            RcSensorMgr.freeInstIf();
            MutilMediaProfile.releaseInstance();
            MicManager.freeInst();
            InputBoostThreadUtil.getRemoteThreadUtil().deinit();
            idcModules_freeIf();
            ProcessThirdParty.freeIf();
            TVHelperUI.freeInstIf();
            TVHelperEngine.freeInstIf();
        }
    }

    /**
     * A failed account subsystem init is only logged, so startup continues. SYS_UUID is filled
     * only if nothing set it earlier.
     */
    private void initGlobalParams() {
        try {
            YunosAccountClient.subSystemInit(this);
        } catch (Exception e) {
            Log.e("TVHelperApp", "Account SubSystem init failed.");
            e.printStackTrace();
        }

        if (Global.SYS_UUID == null) {
            Global.SYS_UUID = MobileInfo.getUUId(getApplicationContext());
        }
    }

    private void idcModules_init() {
        ASRVCModule.createInst();
    }

    private void idcModules_freeIf() {
        ASRVCModule.freeInstIf();
    }
    
    /**
     * Fills device identifiers, the app key and the app version into the parameters before
     * initializing the web container SDK.
     */
    private void windVane_init() {
        WVAppParams params = new WVAppParams();
        params.imei = PhoneInfo.getImei(this);
        params.imsi = PhoneInfo.getImsi(this);
        params.deviceId = PhoneInfo.getAndroidId(this);
        params.appKey = SecurityBox.getCurrentAppKey(this);
        params.ttid = "tvhelper@tvhelper_android_1.0.0";
        params.appTag = "AliTV";
        params.appVersion = GLB.mAppVerName;
        WindVaneSDK.init(this, null, 10, params);
    }
    
    private void windVane_freeIf() {
    }
    
    private void scanLogin_init() {
        AppInstallFailedErrorCode.createInst(this);
        AppStorePacketAction.init(this);
    }

    /**
     * Frees in the reverse order of scanLogin_init.
     */
    private void scanLogin_freeIf() {
        AppStorePacketAction.deInit();
        AppInstallFailedErrorCode.freeInstIf();
    }
}
