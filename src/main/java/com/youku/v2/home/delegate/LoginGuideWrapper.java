/*
 * Decides at startup whether to show the home-page login guide, and records how often it was
 * shown. init reads the stored config, show count and last show time from the key-value store
 * under keys prefixed by mSpPrex. It checks them in shouldShowGuideView, and only if they pass
 * does it inflate the guide into the activity's content view, bump the count and write it back on
 * a background task. signInfoConfig stores a newly delivered config on a background task and
 * resets the count when the text changes. release clears the showing flag that addLoginGuideView
 * set in the activity bundle.
 */
package com.youku.v2.home.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.draralor.utils.Logger;
import com.mobile.auth.gatewayauth.OnLoginPhoneListener;
import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;
import com.youku.android.homepagemgr.NavBarManager;
import com.youku.arch.util.LogUtil;
import com.youku.arch.v2.page.GenericActivity;
import com.youku.channelpage.v2.utils.Utils;
import com.youku.loginguide.LoginGuideWrapperBase;
import com.youku.loginguide.PhoneAuthHelper;
import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;
import com.youku.middlewareservice.provider.kvdata.HighPerfSPProviderProxy;
import com.youku.middlewareservice.provider.task.Priority;
import com.youku.middlewareservice.provider.task.TaskType;
import com.youku.usercenter.passport.intercept.R;

/**
 * 首页登录引导自动弹窗逻辑
 */
public class LoginGuideWrapper extends LoginGuideWrapperBase {
    private static final String TAG = "YKLogin.GuideWrapper";
    private GenericActivity mActivity;
    private String mSpPrex;

    /**
     * Static, so it holds the result of the most recent init across all instances rather than one
     * per activity.
     */
    public static boolean isShouldShowGuideView;
    private boolean isPopLoginGuide;
    private static final String SP_SHOWCOUNT_KEY = "showcount";
    private static final String SP_LAST_SHOWTIME_KEY = "lastshowtime";
    private static final String SP_CONFIG_KEY = "configdata";
    private int mLocalCount = 0;
    private long mLastShowTime = 0;

    public static final String IS_LOGIN_GUIDE_SHOWING = "is_login_guide_showing"; //登录引导页是否展现的标识

    public LoginGuideWrapper(GenericActivity activity, String spPrex) {
        mActivity = activity;
        mSpPrex = spPrex;
    }


    /**
     * 初始化登录引导页中的布局相关工作。
     * 登录引导窗口逻辑为：
     * 1、从SP里面读取配置和读取本地保存的窗口展现次数相关信息；
     * 2、根据本地的数据判断需不需要展现登录引导窗口：
     *           frequency: 全周期展现总次数不能超过frequency；
     *           intervalTime: 距上次展现的时间需超过intervalTime秒；
     * 3、若满足展现条件，初始化布局，否则忽略这一次弹窗；
     * 4、若展现成功isPopLoginGuide设置为true，并通过IS_LOGIN_GUIDE_SHOWING记录已弹窗；
     * 5、若需要展现登录弹窗的话，则计数+1
     */
    public void init(Context context) {
        // Must run before shouldShowGuideView: besides returning the config, readConfigData loads
        // mLocalCount and mLastShowTime, which the check compares against.
        mConfig = readConfigData();
        super.init(context, mConfig);
        isShouldShowGuideView = shouldShowGuideView();
        if(isShouldShowGuideView){
            //需要展现登录引导页，添加布局并更新数据
            addLoginGuideView();
        }
    }


    /**
     * 预请求手机号码
     */
    public void requestPhoneNumber() {
        if (AppInfoProviderProxy.isDebuggable()) {
            Logger.d(TAG, "requestPhoneNumber...");
        }
        try {
            // The result arrives later through the listener: a null info is dropped, a failure is
            // only logged, and anything thrown while starting the request is caught below so the
            // caller carries on.
            PhoneAuthHelper.getPhoneAuthHelper(mActivity).getLoginMaskPhone(3000, new OnLoginPhoneListener() {
                @Override
                public void onGetLoginPhone(LoginPhoneInfo loginPhoneInfo) {
                    if (AppInfoProviderProxy.isDebuggable()) {
                        Logger.d(TAG, "requestPhoneNumber onGetLoginPhone...");
                    }
                    if (null != loginPhoneInfo) {
                        Logger.d(TAG, "requestPhoneNumber loginPhoneInfo != null");
                        savePhoneNumberLoginInfo(loginPhoneInfo.getPhoneNumber(), loginPhoneInfo.getProtocolName(), loginPhoneInfo.getProtocolUrl());
                    }

                }

                @Override
                public void onGetFailed(String code) {
                    Logger.d(TAG, "requestPhoneNumber onGetFailed..." + code);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "requestPhoneNumber exception");
        }
    }


    /**
     * 将登录引导窗口布局添加到窗口中
     */
    private void addLoginGuideView() {

        // Proceeds only with an activity and when getHomeLoginGuideView() returns null, so a
        // repeated call does not stack a second guide on screen.
        if (mActivity != null && null == getHomeLoginGuideView()) {

            // 隐藏导航栏
            NavBarManager.getsInstance().showNavBar(false);

            ViewGroup mainLayout = (ViewGroup) mActivity.findViewById(android.R.id.content);
            // With a non-null root, inflate attaches the layout to the content view and returns
            // that root, so initViews receives the content container, not the inflated layout
            // itself.
            ViewGroup loginGuideLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.home_login_guide_layout_v2, mainLayout);

            initViews(loginGuideLayout);
            isPopLoginGuide = true;
            // Counted at the moment of showing, so the frequency limit tracks shows that actually
            // happened.
            mLocalCount++;
            writeConfigData();
            mActivity.getActivityContext().getBundle().putBoolean(IS_LOGIN_GUIDE_SHOWING, true);
        }
    }



    public boolean isPopLoginGuide() {
        return isPopLoginGuide;
    }

    /**
     * 存储登录窗口展现次数和时间到SP
     */
    private void writeConfigData() {
        // The task runs later, so mLocalCount is read and the timestamp is taken when the task
        // runs, not when the guide appeared.
        mActivity.getActivityContext().runTask("LoginGuideWrapper-writeConfigData", TaskType.CPU, Priority.NORMAL, new Runnable() {

            @Override
            public void run() {
                if (mActivity != null && mActivity.getApplicationContext() != null) {
                    HighPerfSPProviderProxy.putInt("home_login_guide_signinfo",
                            mSpPrex + SP_SHOWCOUNT_KEY, mLocalCount);
                    HighPerfSPProviderProxy.putLong("home_login_guide_signinfo",
                            mSpPrex + SP_LAST_SHOWTIME_KEY, System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 配置文件存入SP中
     * @param config 服务端下发的登录引导配置（JSON）
     */
    public void signInfoConfig(final String config) {
        if (AppInfoProviderProxy.isDebuggable()) {
            LogUtil.e(TAG, "这里拿到了配置文件 " + config);
        }
        mActivity.getActivityContext().runTask("LoginGuideWrapper-signInfoConfig", TaskType.CPU, Priority.NORMAL, new Runnable() {

            @Override
            public void run() {
                if (AppInfoProviderProxy.getAppContext() != null) {
                    try {
                        // An empty config is ignored, and malformed JSON throws and is caught
                        // below, leaving the stored config as it was.
                        if (!TextUtils.isEmpty(config)) {
                            String oldConfig = HighPerfSPProviderProxy.getString("home_login_guide_signinfo", mSpPrex + SP_CONFIG_KEY, "");
                            JSONObject configJSON = JSON.parseObject(config);
                            if (configJSON != null) {
                                // Compares raw strings, so JSON that is reformatted but otherwise
                                // equal still counts as new and resets the count to 0. The last
                                // show time is not reset, so the interval still applies, and the
                                // in-memory mLocalCount keeps its value until the next
                                // readConfigData.
                                if (!config.equals(oldConfig)) {
                                    HighPerfSPProviderProxy.putString("home_login_guide_signinfo", mSpPrex + SP_CONFIG_KEY, config);
                                    // 配置文件已更新，则重置次数
                                    HighPerfSPProviderProxy.putInt("home_login_guide_signinfo", mSpPrex + SP_SHOWCOUNT_KEY, 0);
                                }
                                // Reached for every config that parses, whether or not it changed.
                                checkAndDownload(configJSON);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private JSONObject readConfigData() {
        if (mActivity != null && mActivity.getApplicationContext() != null) {
            // Missing keys give an empty string and zeros, so a fresh install has count 0 and last
            // show time 0, which lets any interval pass.
            String configStr = HighPerfSPProviderProxy.getString("home_login_guide_signinfo", mSpPrex + SP_CONFIG_KEY, "");
            mLocalCount = HighPerfSPProviderProxy.getInt("home_login_guide_signinfo", mSpPrex + SP_SHOWCOUNT_KEY, 0);
            mLastShowTime = HighPerfSPProviderProxy.getLong("home_login_guide_signinfo", mSpPrex + SP_LAST_SHOWTIME_KEY, 0);
            if (AppInfoProviderProxy.isDebuggable()) {
                LogUtil.e(TAG, "config :" + configStr);
            }
            // A stored config that fails to parse is logged and treated as absent, which keeps the
            // guide from showing.
            if (!TextUtils.isEmpty(configStr)) {
                try {
                    JSONObject r = JSON.parseObject(configStr);
                    return r != null ? r : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 判断是否需要弹出登录引导窗口
     *  以下各项均满足时才需要弹出
     *  1、存在配置
     *  2、HW_ENABLED时，logInType存在且不为3
     *  3、本地展现次数小于frequency
     *  4、当前时间离上次展现时间已超intervalTime秒
     * @return 是否需要弹出
     */
    private boolean shouldShowGuideView(){
        if (mConfig == null) {
            return false;
        }

         // When HW_ENABLED is set, a config without logInType, or with logInType "3", blocks the
         // guide.
         if (Utils.HW_ENABLED && (!mConfig.containsKey("logInType") || "3".equals(mConfig.getString("logInType")))) {
             return false;
         }

        // A missing frequency defaults to 0, and mLocalCount starts from 0 or a stored count, so
        // the count test then fails and the guide does not show.
        int frequency = mConfig.containsKey("frequency") ? mConfig.getIntValue("frequency") : 0;
        int intervalTime = mConfig.containsKey("intervalTime") ? mConfig.getIntValue("intervalTime") : 0;
        long currentTime = System.currentTimeMillis();

        checkResourceValidTime(mConfig);
        // intervalTime is in seconds and the times are in milliseconds. Example: intervalTime
        // 86400 gives 86,400,000 ms; with mLocalCount 2, frequency 3 and the last show 90,000,000
        // ms (25 hours) ago, both tests pass and the guide shows.
        boolean isIntervalTimeChecked = (currentTime - mLastShowTime) > (intervalTime*1000);

        return mLocalCount < frequency && isIntervalTimeChecked;

    }

    @Override
    public void release() {
        super.release();
        // Resets the flag that addLoginGuideView set, so code reading the bundle sees the guide as
        // gone.
        mActivity.getActivityContext().getBundle().putBoolean(IS_LOGIN_GUIDE_SHOWING, false);
    }
}
