/*
 * Turns a tap on a view into a navigation action. Callers tag a view with an OpBizType, an
 * optional JSON string of parameters and an optional tracking object, and a shared click listener
 * later reads those tags back and dispatches. performOpAction links a view to peformOpBiz, which
 * parses the JSON once and branches on the type to open a page through UiApiBu. PHONE_APP is
 * routed further through openLocalApp by a numeric string id. The createOpExtra_ helpers build the
 * JSON strings that the detail branches read, so their keys must stay in step with the optString
 * calls there.
 */
package com.yunos.tvhelper.ui.app.op;

import android.view.View;
import android.view.View.OnClickListener;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.support.api.UtPublic.UtPage;
import com.yunos.tvhelper.ui.api.IUiApi_trunk.SearchTarget;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.api.UiH5Public.UiH5Opt;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef.OpBizType;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据view上绑定的操作业务类型及json参数, 执行对应的跳转
 */
public class OpUtils {
    /**
     * 设置view的操作点击事件参数
     * @param view
     * @param opBizType 操作业务归属
     * @param opExtra 操作参数, json格式字符串
     */
    public static void setOpParam(View view, OpBizType opBizType, String opExtra) {
        AssertEx.logic(view != null);
        AssertEx.logic(opBizType != null);

        // Tags are keyed by resource ids, which Android requires for keyed tags. These keys are
        // the only channel between setup time and the click. opExtra may be null, and peformOpBiz
        // treats that like an empty object.
        view.setTag(R.id.viewtag_op_biztype, opBizType);
        view.setTag(R.id.viewtag_op_extra, opExtra);
    }

    /**
     * 设置view的ut
     * @param view
     * @param opUtParam
     */
    public static void setUtParam(View view, OpDef.OpUtParam opUtParam) {
        AssertEx.logic(view != null);
        AssertEx.logic(opUtParam != null);

        // Optional: performOpAction fires tracking only when this tag is present.
        view.setTag(R.id.viewtag_op_ut, opUtParam);
    }

    /**
     * 自动设置view的点击事件
     * @param view, 被点击的view
     */
    public static void autoClickListener(View view) {
        AssertEx.logic(view != null);

        // Every view shares the one static listener. It keeps no per-view state, because
        // everything it needs is read back from the view's tags at click time.
        view.setOnClickListener(mAutoOpClickListener);
    }

    /**
     * 自动执行view的跳转动作
     * @param activity
     * @param view
     */
    public static void performOpAction(BaseActivity activity, View view) {
        AssertEx.logic(activity != null);
        AssertEx.logic(view != null);

        // A view clicked without setOpParam yields null here and trips the assertion below, whose
        // message names the view.
        final OpBizType opBizType = (OpBizType)view.getTag(R.id.viewtag_op_biztype);
        AssertEx.logic("have you set op param for view: " + ViewUtil.easyViewStr(view), opBizType != null);

        final String opExtra = (String)view.getTag(R.id.viewtag_op_extra);
        peformOpBiz(activity, opBizType, opExtra);

        // Tracking fires only after the action has been dispatched.
        final OpDef.OpUtParam utParam = (OpDef.OpUtParam)view.getTag(R.id.viewtag_op_ut);
        if (utParam != null) {
            utParam.performUt();
        }
    }

    /**
     * 执行操作业务
     * @param activity
     * @param opBizType
     * @param opExtra, json格式字符串, 可空
     */
    public static void peformOpBiz(BaseActivity activity, OpBizType opBizType, String opExtra) {
        AssertEx.logic(activity != null);
        AssertEx.logic(opBizType != null);

        JSONObject jsonExtra = null;
        // An opExtra that fails StrUtil.isValidStr or fails to parse ends up as an empty object,
        // and the parse error is only logged. Every optString below then returns an empty string,
        // and branches that require a field do nothing. Example: "{id:" fails to parse, so
        // VIDEO_DETAIL finds no id and opens nothing.
        if (StrUtil.isValidStr(opExtra)) {
            try {
                jsonExtra = new JSONObject(opExtra);
            } catch (JSONException e) {
                LogEx.i("", "parse extra failed: " + e);
            }
        }
        if (jsonExtra == null) {
            jsonExtra = new JSONObject();
        }

        if (OpBizType.URL == opBizType) {
            final String url = jsonExtra.optString("url"); // 缺失时为空串
            if (StrUtil.isValidStr(url)) {
                // Defaults to false, so only an explicit true sends the URL outside the in-app
                // browser. Example: {"url":"u","use_ext_browser":true} goes to openExtBrowser,
                // while {"url":"u"} goes to openBrowser with a UiH5Opt.
                final boolean useExtBrowser = jsonExtra.optBoolean("use_ext_browser", false);
                if (useExtBrowser) {
                    UiApiBu.h5().openExtBrowser(activity, url);
                }
                else {
                    UiApiBu.h5().openBrowser(activity, new UiH5Opt(url));
                }
            }
        }
        else if (OpBizType.WEEX_URL == opBizType) {
            final String pageNameStr = jsonExtra.optString("pageName");
            UtPage pageName = UtPublic.UtPage.safeValueOf(pageNameStr); // 允许空
            // An absent or unrecognised pageName leaves null here, so {"url":"u"} opens the Weex
            // page tagged STD_WEEX.
            if (pageName == null) {
                pageName = UtPublic.UtPage.STD_WEEX;
            }

            final String url = jsonExtra.optString("url");
            if (StrUtil.isValidStr(url)) {
                StdWeexActivity.open(activity, new WeexParams(url).setUtPage(pageName));
            }
        }
        else if (OpBizType.VIDEO_DETAIL == opBizType) {
            final String videoId = jsonExtra.optString("id");
            // optBoolean without a default yields false when the key is missing or is not a
            // boolean. navType is passed on as an empty string when absent.
            final boolean immediatePlay = jsonExtra.optBoolean("immediateProj");
            if (StrUtil.isValidStr(videoId)) {
                UiApiBu.hotmovie().openDetail(activity, videoId, jsonExtra.optString("navType"), immediatePlay);
            }
        }
        else if (OpBizType.VIDEO_LIST == opBizType) {
            // No field is checked in this branch: a missing channel or recommendDay is forwarded
            // as an empty string.
            UiApiBu.hotmovie().open(activity, jsonExtra.optString("channel"),
                    jsonExtra.optString("recommendDay"));
        }
        else if (OpBizType.GAME_DETAIL== opBizType) {
            final String packageName = jsonExtra.optString("packageName");
            if (StrUtil.isValidStr(packageName)) {
                UiApiBu.gamestore().openDetail(activity, packageName);
            }
        }
        else if (OpBizType.GAME_LIST== opBizType) {
            UiApiBu.gamestore().open(activity);
        }
        else if (OpBizType.APP_DETAIL== opBizType) {
            final String packageName = jsonExtra.optString("packageName");
            if (StrUtil.isValidStr(packageName)) {
                UiApiBu.appstore().openDetail(activity, packageName);
            }
        }
        else if (OpBizType.APP_LIST== opBizType) {
            UiApiBu.appstore().open(activity);
        }
        else if (OpBizType.LOGIN_CENTER== opBizType) {
            UiApiBu.trunk().openAcctyk(activity);
        }
        else if (OpBizType.MSG_CENTER== opBizType) {
            UiApiBu.trunk().openPushmsg(activity);
        }
        else if (OpBizType.HISTORY_CENTER== opBizType) {
            UiApiBu.hotmovie().openUserPlayLog(activity);
        }
        else if (OpBizType.COLLECT_CENTER== opBizType) {
            UiApiBu.hotmovie().openCollect(activity);
        }
        else if (OpBizType.SEARCH== opBizType) {
            // Search opens across the video, game and app targets together, and no extra field is
            // read.
            UiApiBu.trunk().openSearch(activity, SearchTarget.VIDEO,SearchTarget.GAME,SearchTarget.APP);
        }
        else if (OpBizType.SETTING== opBizType) {
            UiApiBu.trunk().openSetting(activity);
        }
        else if (OpBizType.DEV_PICKER== opBizType) {
            UiApiBu.trunk().openDevpicker(activity);
        }
        else if (OpBizType.PHONE_APP== opBizType) {
            // The key is "appID" with this capitalisation. JSON keys are case-sensitive, so
            // "appId" would read as missing.
            final String appId = jsonExtra.optString("appID");
            if (StrUtil.isValidStr(appId)) {
                openLocalApp(activity, appId);
            }
        }
        else {
            // Reached by any OpBizType not handled above; it is only logged and nothing opens.
            LogEx.e("", "unknown biz type: " + opBizType);
        }
    }

    /**
     * 打开本地app, appId对应extra中的appID字段
     * @param activity
     * @param appId
     */
    public static void openLocalApp(BaseActivity activity, String appId) {
        // Maps a string id to a local feature by exact string comparison, so "07" or " 1" match no
        // branch and fall through to the final warning.
        AssertEx.logic(StrUtil.isValidStr(appId));

        final String id_REMOTE_CONTROLLER = "0";
        if (appId.equalsIgnoreCase(id_REMOTE_CONTROLLER)) {
            // The dongle remote is tried first. The generic remote-control group opens only when
            // openRC returns false.
            if (!UiApiBu.dongle().openRC(activity)) {
                UiApiBu.rc().openRcGroup(activity);
            }
        }
        else {
            final String id_BIGSCREEN = "1";
            if (appId.equalsIgnoreCase(id_BIGSCREEN)) {
                UiApiBu.lproj().open(activity);
            }
            else {
                final String id_SHARE = "2";
                if (appId.equalsIgnoreCase(id_SHARE)) {
                    UiApiBu.trunk().openQrcode(activity, false);
                }
                else {
                    final String id_ALPHA_SHARE = "3";
                    if (appId.equalsIgnoreCase(id_ALPHA_SHARE)) {
                        UiApiBu.open_homemonitor(activity);
                    }
                    else {
                        final String id_VIDEO_CHAT = "4";
                        if (appId.equalsIgnoreCase(id_VIDEO_CHAT)) {
                            UiApiBu.open_videochat(activity);
                        }
                        else {
                            final String id_FEEDBACK = "6";
                            if (appId.equalsIgnoreCase(id_FEEDBACK)) {
                                // Opens a fixed H5 feedback page, tagged H5_FEEDBACK for tracking.
                                UiApiBu.h5().openBrowser(activity, new UiH5Public.UiH5Opt(
                                        "http://h5.m.taobao.com/yuntv/feedback.html").setUtPage(UtPublic.UtPage.H5_FEEDBACK));
                            }
                            else {
                                final String id_YOUKU_GAME_CENTER = "7";
                                if (appId.equalsIgnoreCase(id_YOUKU_GAME_CENTER)) {
                                    // Id "7" is recognised but only logs a warning, whereas
                                    // unknown ids log the id itself.
                                    LogEx.w("", "yay is not support");
                                }
                                else {
                                    final String id_JOYSTICK = "8";
                                    if (appId.equalsIgnoreCase(id_JOYSTICK)) {
                                        UiApiBu.rc().openJoystickGroup(activity);
                                    }
                                    else {
                                        final String id_SCREENSHOT = "9";
                                        if (appId.equalsIgnoreCase(id_SCREENSHOT)) {
                                            UiApiBu.screenshot().open(activity);
                                        }
                                        else {
                                            final String id_APP_MGR = "10";
                                            if (appId.equalsIgnoreCase(id_APP_MGR)) {
                                                UiApiBu.appstore().openLocalAppMgr(activity);
                                            }
                                            else {
                                                final String id_LEBO = "11";
                                                if (appId.equalsIgnoreCase(id_LEBO)) {
                                                    UiApiBu.lebo().open(activity);
                                                }
                                                else {
                                                    final String id_DONGLE_SETTING = "13";
                                                    if (appId.equalsIgnoreCase(id_DONGLE_SETTING)) {
                                                        UiApiBu.open_dongle_setting(activity);
                                                    }
                                                    else {
                                                        final String id_DONGLE_ENTRY = "14";
                                                        if (appId.equalsIgnoreCase(id_DONGLE_ENTRY)) {
                                                            UiApiBu.open_dongle_entry(activity);
                                                        }
                                                        else {
                                                            final String id_ABOUT_APP = "15";
                                                            if (appId.equalsIgnoreCase(id_ABOUT_APP)) {
                                                                UiApiBu.trunk().openAbout(activity);
                                                            }
                                                            else {
                                                                // Ids "5" and "12" have no branch, so they reach
                                                                // this warning like any other unknown value.
                                                                LogEx.w("", "unknown app id: " + appId);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the extra for VIDEO_DETAIL, whose branch reads the "id" key. Example: "v1" gives
     * {"id":"v1"}, which opens the detail page with immediateProj false and an empty navType.
     */
    public static String createOpExtra_videoDetail(String videoId) {
        AssertEx.logic(StrUtil.isValidStr(videoId));

        final JSONObject json = new JSONObject();
        try {
            json.put("id", videoId);
        } catch (JSONException e) {
            // JSONException is a checked exception, so it is rethrown unchecked to keep it out of
            // the method signature.
            throw new RuntimeException(e);
        }

        return json.toString();
    }

    /**
     * The output feeds GAME_DETAIL, which reads "packageName".
     */
    public static String createOpExtra_gameDetail(String gamePkgName) {
        AssertEx.logic(StrUtil.isValidStr(gamePkgName));

        final JSONObject json = new JSONObject();
        try {
            json.put("packageName", gamePkgName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return json.toString();
    }

    /**
     * Uses the same key as the game variant but is meant for APP_DETAIL. The type passed to
     * setOpParam decides which store opens.
     */
    public static String createOpExtra_appDetail(String appPkgName) {
        AssertEx.logic(StrUtil.isValidStr(appPkgName));

        final JSONObject json = new JSONObject();
        try {
            json.put("packageName", appPkgName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return json.toString();
    }

    private static OnClickListener mAutoOpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast below needs the view's own context to be a BaseActivity. A view whose
            // context is anything else fails this assertion.
            AssertEx.logic("the context of the view should be BaseActivity", v.getContext() instanceof BaseActivity);
            performOpAction((BaseActivity)v.getContext(), v);
        }
    };

}
