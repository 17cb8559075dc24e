/*
 * Holds a process-wide singleton that brings up the video-chat stack. createInstance stores the
 * Application, onCreate runs a fixed initialisation sequence, and onTerminate undoes the passport
 * login setup. The Application sits in a public static field that the init steps hand to the SDKs,
 * so createInstance must run before onCreate.
 */
package com.youku.phonevideochat;

import android.app.Application;
import android.content.Intent;

import anet.channel.AwcnConfig;

import com.taobao.accs.utl.ALog;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.phonevideochat.service.VCLiveService;
import com.youku.phonevideochat.utils.SystemUtil;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatbase.utils.UTUtils;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.AliRtcConstants;
import com.youku.videochatsdk.utils.UTManager;
import com.youku.videochatsdk.utils.VCAliRtcConfig;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.videocall.VideoCall;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class AliRtcApplication {
    private static AliRtcApplication sInstance = null;
    public static Application context = null;

    private static final String TAG = AliRtcApplication.class.getName();
    private static final String APPKEY = "YOUR_APP_KEY";
    private static final String APPTOKEN = "YOUR_APP_TOKEN";

    public static AliRtcApplication getInstance() {
        return sInstance;
    }

    /**
     * Only the first call creates the instance, but every call replaces context with the given
     * application.
     */
    static public void createInstance(final Application application){
        if (sInstance == null) {
            sInstance = new AliRtcApplication();
        }
        context = application;
    }

    public AliRtcApplication() {
    }

    public void onCreate(){
        initAliRTC();

    }

    /**
     * Releases what AliRtcPassport.init set up during initAliRTC.
     */
    public void onTerminate() {
        AliRtcPassport.getInstance().unInit();
    }

    private void initAliRTC(){
        VCLog.i(TAG, "===========enter initAliRTC============");

        // The app key is read from the support API's secguard at run time rather than from the
        // APPKEY field.
        AliRtcConstants.mAppkey =  SupportApiBu.api().secguard().appKey();
        AliRtcConstants.mAppSecret = "YOUR_APP_SECRET";
        VCLog.i(TAG, "initAliRTC CurrentThread : " + Thread.currentThread() + ",appkey:"+
                AliRtcConstants.mAppkey);

        AliRtcConstants.SDK_TYPE  = 0;

        // VCAliRtcConfig的初始化
        VCAliRtcConfig.initConfig(context,LegoApp.ctx());

        //允许accs在后台创建会话
        AwcnConfig.setAccsSessionCreateForbiddenInBg(false);

        // 非DEBUG时accs包的日志走Tlog
        ALog.setUseTlog(!VCAliRtcConfig.DEBUG);

        // 非DEBUG时网络库的日志走Tlog
        anet.channel.util.ALog.setUseTlog(!VCAliRtcConfig.DEBUG);


        // MTopSDK的初始化
        MTopSDK.initMtopSDKTVhelper( context);
        // The live service starts before passport, UT and call setup. If it fails to start, the
        // error is only logged, so the rest of the initialisation still runs.
        startLiveService();
        //account tyk 登录注册
        AliRtcPassport.getInstance().init();

        UTUtils.initHttpManager();
        UTManager.instance().setClient(2);

        // The call engine and contact manager start last, after MTop, passport and UT setup have
        // run.
        VideoCall.getInstance().init(context);
        ContactManager.getInstance().init();


        VCLog.i(TAG, "===========exit initAliRTC============== ");
    }


    private void startLiveService(){
        //开始直播service
        try{
            Intent VCLiveService = new Intent(LegoApp.ctx(), VCLiveService.class);
            VCLiveService.setAction("com.youku.phonevideochat.service.VCLiveService");
            LegoApp.ctx().startService(VCLiveService);
        }catch (Exception e){
            VCLog.e(TAG, "startLiveService exception : " + e.getMessage());
        }
        SystemUtil.getDeviceBrand();

    }



}
