package com.yunos.tvhelper.util;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.TBS;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lib.tvhelperengine.util.Global;

import java.util.Properties;

/**
 * Usage notes:
 * 1. set IS_ENABLE_TRACK to true in class Global;
 * 2. call UserTrackHelper.init at Application.onCreate;
 * 3. call UserTrackHelper.onResumePage at every Activity.onResume;
 * 4. call UserTrackHelper.onPausePage at every Activity.onPause;
 * 5. call UserTrackHelper.destory at Application.onTerminate.
 */
public class UserTrackHelper {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * 初始化, 必须在 Application 的 onCreate 方法中调用此函数.
     */
    public static void init(Context context) {
        // With tracking off, init does nothing and every other tracking method here is a no-op.
        if (Global.IS_ENABLE_TRACK) {
            Log.i("Debug", "init TBS");
            // The application context is passed so the tracker never holds an activity.
            TBS.setEnvironment(context.getApplicationContext());
            TBS.setKey(Global.getCurrentAppKey(), Global.getCurrentAppSecret());
            TBS.init();
            // Debug output from the tracker is turned on only outside release mode.
            if (!Global.IS_RELEASE_MODE) {
                TBS.turnDebug();
            }
        }
    }

    /**
     * 添加在 Appliction 的 onTerminate 方法中作为退出时的回收.
     */
    public static void destory() {
        if (Global.IS_ENABLE_TRACK) {
            TBS.uninit();
        }
    }

    /**
     * 页面第一次创建时调用此函数, 当前不做统计.
     *
     * @param pageName 当前页面名
     */
    public static void onCreatePage(String pageName) {
        if (Global.IS_ENABLE_TRACK) {
        }
    }

    /**
     * 在 Activity onResume 中调用此函数, 记录页面进入操作.
     *
     * @param pageName 当前页面名
     */
    public static void onResumePage(String pageName) {
        if (Global.IS_ENABLE_TRACK) {
            // The page name serves as both key and display name. Use onEnterPage when they must
            // differ.
            TBS.Page.enterWithPageName(pageName, pageName);
        }
    }

    /**
     * 进入一个新页面时调用此函数, 记录页面进入操作.
     *
     * @param pageKey 当前页面名
     * @param pageName 页面显示名
     */
    public static void onEnterPage(String pageKey, String pageName) {
        if (Global.IS_ENABLE_TRACK) {
            TBS.Page.enterWithPageName(pageKey, pageName);
        }
    }

    /**
     * 在 Activity onPause 中调用此函数, 记录页面离开操作.
     *
     * @param pageName 当前页面名
     */
    public static void onPausePage(String pageName) {
        if (Global.IS_ENABLE_TRACK) {
            TBS.Page.leave(pageName);
        }
    }

    /**
     * 在 Activity onDestroy 中调用此函数, 当前不做统计.
     *
     * @param pageName 当前页面名
     */
    public static void onDestroyPage(String pageName) {
        if (Global.IS_ENABLE_TRACK) {
        }
    }

	/*-----------------------Button Action track-----------------------*/

    public static void onKeyBack() {
        if (Global.IS_ENABLE_TRACK) {
            TBS.Page.goBack();
        }
    }

    /**
     *
     * @param btnName 为按钮标签名称,如'切换历史记录'
     */
    public static void onButtonClick(String btnName) {
        if (Global.IS_ENABLE_TRACK) {
            TBS.Page.buttonClicked(btnName);
        }
    }

    /**
     * 带字段的按钮统计, 当前不做统计.
     *
     * @param btnName 按钮标签名称
     * @param key 字段名
     * @param value 字段值
     */
    public static void onButtonClick(String btnName, String key, String value) {
    }

    public static void onImageClick(String btnName) {
    }

    public static void onFocus(String btnName) {
    }

    public static void onDialogClick(String btnName) {
    }

	/*--------------------------Login Action track---------------------------*/

    public static void updateLoginUser(String username) {
        if (Global.IS_ENABLE_TRACK) {
            TBS.updateUserAccount(username);
        }
    }

	/*--------------------------Search tracking---------------------------*/

    public static void searchWord(String keyword) {
    }

    public static void onItemClick(String name, int position) {
    }

	/*--------------------------TV environment check tracking---------------------------*/

    public static void commitEvent_checkTvEnvFailed(String module, String reason) {
        if (Global.IS_ENABLE_TRACK) {
            LogEx.i("", "module: " + module + ", reason: " + reason);
            // Properties rejects null values with NullPointerException, so module and reason must
            // be non-null.
            Properties prop = new Properties();
            prop.setProperty("module", module);
            prop.setProperty("reason", reason);
            TBS.Ext.commitEvent("check_tv_env_failed", prop);
        }
    }
}
