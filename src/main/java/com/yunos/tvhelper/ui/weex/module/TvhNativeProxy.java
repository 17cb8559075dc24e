/*
 * Serves native calls made by Weex pages: a call names an API and passes JSON parameters, and the
 * answer goes back through a JavaScript callback. The constructor fills a map from each supported
 * WeexApi constant to a handler object. process looks up the handler, checks that the host module
 * is still usable, runs the handler and wraps its result in a WeexRespDo. Handlers either read app
 * state such as device, account or push-message info, or act on the host page or activity. Like
 * the other proxies, it lives as one static instance between createInst and freeInstIf.
 */
package com.yunos.tvhelper.ui.weex.module;

import android.annotation.SuppressLint;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef.OpBizType;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.devability.OnlineCfgs;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.weex.WeexPrivDef;
import com.yunos.tvhelper.ui.weex.WeexPrivDef.WeexApi;
import com.yunos.tvhelper.ui.weex.data.IWeexDo;
import com.yunos.tvhelper.ui.weex.data.WeexAcctsInfoDo;
import com.yunos.tvhelper.ui.weex.data.WeexConfigPageUiDo;
import com.yunos.tvhelper.ui.weex.data.WeexConfigShakeDo;
import com.yunos.tvhelper.ui.weex.data.WeexConnectDevDo;
import com.yunos.tvhelper.ui.weex.data.WeexDevAbilityDo;
import com.yunos.tvhelper.ui.weex.data.WeexNewPageDo;
import com.yunos.tvhelper.ui.weex.data.WeexNowbarDo;
import com.yunos.tvhelper.ui.weex.data.WeexObjDo;
import com.yunos.tvhelper.ui.weex.data.WeexPushmsgInfoDo;
import com.yunos.tvhelper.ui.weex.data.WeexRespDo;
import com.yunos.tvhelper.ui.weex.data.WeexTitlebarDo;
import com.yunos.tvhelper.ui.weex.data.WeexTvhInfoDo;
import com.yunos.tvhelper.ui.weex.data.WeexVibrateDo;
import com.yunos.tvhelper.ui.weex.std.StdWeexPageFragment;
import com.yunos.tvhelper.ui.weex.utils.WeexUtils;

import java.util.HashMap;

class TvhNativeProxy {

    private static TvhNativeProxy mInst;

    /**
     * Must be called once before getInst; a repeated call without freeInstIf fails the logic
     * assertion.
     */
    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new TvhNativeProxy();
    }

    /**
     * The static field is nulled before closeObj empties the handler map, so getInst asserts
     * afterwards rather than returning a proxy with no handlers.
     */
    public static void freeInstIf() {
        if (mInst != null) {
            TvhNativeProxy m = mInst;
            mInst = null;
            m.closeObj();
        }
    }

    public static TvhNativeProxy getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return (mInst != null);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private TvhNativeProxy() {
        LogEx.i(tag(), "hit");

        // Every WeexApi constant missing from this map is answered with API_NOT_SUPPORT by
        // process, even if safeValueOf recognises its name.
        mProxyHandlers.put(WeexApi.OPEN_NEW_PAGE, mHandler_openNewPage);
        mProxyHandlers.put(WeexApi.GET_TVH_INFO, mHandler_getTvhInfo);
        mProxyHandlers.put(WeexApi.GET_TVH_MTOP_SYS_INFO, mHandler_getTvhMtopSysInfo);
        mProxyHandlers.put(WeexApi.GET_NETWORK_TYPE, mHandler_getNetworkType);
        mProxyHandlers.put(WeexApi.GET_CONNECT_DEV, mHandler_getConnectDev);
        mProxyHandlers.put(WeexApi.GET_DEV_ABILITY, mHandler_getDevAbility);
        mProxyHandlers.put(WeexApi.DO_VIBRATE, mHandler_doVibrate);
        mProxyHandlers.put(WeexApi.GET_ACCTS_INFO, mHandler_getAcctsInfo);
        mProxyHandlers.put(WeexApi.GET_PUSHMSG_INFO, mHandler_getPushmsgInfo);
        mProxyHandlers.put(WeexApi.CLOSE_PAGE, mHandler_closePage);
        mProxyHandlers.put(WeexApi.CONFIG_SHAKE_ABILITY, mHandler_configShakeAbility);
        mProxyHandlers.put(WeexApi.CONFIG_PAGE_UI, mHandler_configPageUi);
        mProxyHandlers.put(WeexApi.REFRESH_VIEW, mHandler_refreshView);
        mProxyHandlers.put(WeexApi.SHOW_TITLEBAR, mHandler_showTitlebar);
        mProxyHandlers.put(WeexApi.SHOW_NOWBAR, mHandler_showNowbar);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        mProxyHandlers.clear();
    }

    /**
     * Filled only in the constructor and emptied only in closeObj; each API has at most one
     * handler.
     */
    private HashMap<WeexApi, INativeProxyHandler> mProxyHandlers = new HashMap<>();

    /**
     * Runs the handler on the caller's thread, and invokes the callback, when one is given,
     * exactly once per call.
     */
    public void process(WXModule host, String apiName, String params, JSCallback callback) {
        LogEx.d(tag(), "api: " + apiName + ", params: " + params);

        WeexRespDo retDo = new WeexRespDo();
        IWeexDo data = null;

        // The do/while(false) lets each failed check break out with data still null.
        do {
            // A name that safeValueOf does not recognise gives null here.
            WeexApi api = WeexApi.safeValueOf(apiName);
            if (api == null) {
                LogEx.i(tag(), "unknown api: " + apiName);
                break;
            }

            if (!mProxyHandlers.containsKey(api)) {
                LogEx.w(tag(), "api not supported yet: " + api);
                break;
            }

            // An unknown API, an unregistered API and an unavailable host all end the same way,
            // with code API_NOT_SUPPORT and the text "api not support".
            if (!WeexUtils.isHostAvailable(host)) {
                LogEx.w(tag(), "host not available");
                break;
            }

            data = mProxyHandlers.get(api).process(host, params);
            // Handlers that only perform an action return null; this empty WeexObjDo turns that
            // into a SUCCESS reply.
            if (data == null) {
                data = new WeexObjDo();
            }
        } while (false);

        retDo.api = apiName;
        if (data != null) {
            retDo.code = WeexPrivDef.WeexRetCode.SUCCESS.ordinal();
            // WeexObjDo results are unwrapped so the page receives their inner value, such as the
            // network-type string, rather than the wrapper object.
            if (data instanceof WeexObjDo) {
                retDo.data = ((WeexObjDo) data).getData();
            } else {
                retDo.data = data;
            }
        } else {
            retDo.code = WeexPrivDef.WeexRetCode.API_NOT_SUPPORT.ordinal();
            retDo.data = "api not support";
        }

        if (callback != null) {
            callback.invoke(retDo);
        }
    }

    private interface INativeProxyHandler {
        IWeexDo process(WXModule host, String params);
    }

    /**
     * Parameters that fail to parse, and a bizType that OpBizType does not recognise, are ignored
     * without an error. The call still returns SUCCESS.
     */
    private INativeProxyHandler mHandler_openNewPage = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexNewPageDo pageDo = WeexUtils.safeParseWeexDo(params, WeexNewPageDo.class);

            if (pageDo != null) {
                OpBizType bizType = OpBizType.safeValueOf(pageDo.bizType);
                if (bizType != null) {
                    OpUtils.peformOpBiz(WeexUtils.host(host).activity(), bizType, pageDo.extra);
                }
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_getTvhInfo = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexTvhInfoDo infoDo = new WeexTvhInfoDo();

            // The system name is fixed; the two versions come from the OS build and the app.
            infoDo.system = "android";
            infoDo.system_version = Build.VERSION.RELEASE;
            infoDo.tvhelper_version = LegoApp.verName();

            return infoDo;
        }
    };

    private INativeProxyHandler mHandler_getTvhMtopSysInfo = new INativeProxyHandler() {
        @Override
        public WeexObjDo process(WXModule host, String params) {
            WeexObjDo objDo = new WeexObjDo();
            // Serializes the support module's system info to a JSON string with fastjson and hands
            // it back as a wrapped string.
            objDo.mString = JSON.toJSONString(SupportApiBu.api().tvhSysinfo().getTvhSysinfo());
            return objDo;
        }
    };

    private INativeProxyHandler mHandler_getNetworkType = new INativeProxyHandler() {
        @Override
        public WeexObjDo process(WXModule host, String params) {
            WeexObjDo objDo = new WeexObjDo();
            // Sends the current connectivity enum constant's name in lower case; a constant named
            // ABC, for example, reaches the page as abc.
            objDo.mString = ConnectivityMgr.getInst().getCurrentConnectivity().name().toLowerCase();
            return objDo;
        }
    };

    private INativeProxyHandler mHandler_getConnectDev = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexConnectDevDo devDo = new WeexConnectDevDo();

            // status is 1 while a device connection is established and 0 otherwise. When not
            // connected, all text fields are empty strings rather than null.
            if (IdcApiBu.api().idcComm().isEstablished()) {
                devDo.status = 1;
                devDo.ip = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevAddr;
                devDo.uuid = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid;
                if (StrUtil.isValidStr(IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName)) {
                    devDo.name = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName;
                } else {
                    // A device with no usable name is reported under this fixed placeholder.
                    devDo.name = "Untitled";
                }
                devDo.model = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevModel;
            } else {
                devDo.status = 0;
                devDo.ip = "";
                devDo.uuid = "";
                devDo.name = "";
                devDo.model = "";
            }

            return devDo;
        }
    };

    private INativeProxyHandler mHandler_getDevAbility = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexDevAbilityDo devAbilityDo = new WeexDevAbilityDo();
            devAbilityDo.supportAbility = DevAbility.getInst().getAbilities();
            devAbilityDo.config = OnlineCfgs.getInst().getRawCfgs();
            return devAbilityDo;
        }
    };

    private INativeProxyHandler mHandler_doVibrate = new INativeProxyHandler() {
        @SuppressLint("MissingPermission")
        @Override
        public IWeexDo process(WXModule host, String params) {
            // duration is passed to the vibrator unchanged; unparseable parameters skip the
            // vibration but still return SUCCESS.
            WeexVibrateDo vibrateDo = WeexUtils.safeParseWeexDo(params, WeexVibrateDo.class);

            if (vibrateDo != null) {
                VibratorCfg.vibrator().vibrate(vibrateDo.duration);
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_getAcctsInfo = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexAcctsInfoDo infoDo = new WeexAcctsInfoDo();

            // Always reports the same priority type, whatever the login state.
            infoDo.priorityType = "youku";

            // Each account's fields are filled only while that account is logged in and stay unset
            // otherwise; the two checks are independent, so zero, one or both accounts may appear.
            if (AcctApiBu.api().tbLogin().isLogined()) {
                infoDo.taobaoNick = AcctApiBu.api().tbLogin().getLoginParams().nick;
                infoDo.taobaoHeadPicLink = AcctApiBu.api().tbLogin().getLoginParams().headPicLink;
            }

            if (AcctykApiBu.api().ykLogin().isLogined()) {
                infoDo.youkuNick = AcctykApiBu.api().ykLogin().getLoginParams().name;
                infoDo.youkuHeadPicLink = AcctykApiBu.api().ykLogin().getLoginParams().avatarLarge;
                infoDo.isVip = AcctykApiBu.api().ykLogin().getLoginParams().isVip;
            }

            return infoDo;
        }
    };

    private INativeProxyHandler mHandler_getPushmsgInfo = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexPushmsgInfoDo infoDo = new WeexPushmsgInfoDo();

            infoDo.totalCount = PushApiBu.api().mgr().getMsgCnt();
            infoDo.unreadCount = PushApiBu.api().mgr().getUnreadMsgCnt();

            return infoDo;
        }
    };

    private INativeProxyHandler mHandler_closePage = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            // Closes the page by simulating a back press on the host activity, so the activity's
            // own back handling decides what happens.
            WeexUtils.host(host).activity().onBackPressed();
            return null;
        }
    };

    private INativeProxyHandler mHandler_configShakeAbility = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexConfigShakeDo weexDo =  WeexUtils.safeParseWeexDo(params, WeexConfigShakeDo.class);

            if (weexDo != null) {
                // support true turns on shake handling for the host and false turns it off.
                if (weexDo.support) {
                    WeexUtils.host(host).enableShakeIf();
                } else {
                    WeexUtils.host(host).disableShakeIf();
                }
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_configPageUi = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexConfigPageUiDo weexDo =  WeexUtils.safeParseWeexDo(params, WeexConfigPageUiDo.class);

            if (weexDo != null) {
                // Bar settings apply only to standard Weex page fragments; on any other page the
                // request is logged and still returns SUCCESS.
                if (!(WeexUtils.host(host).page() instanceof StdWeexPageFragment)) {
                    LogEx.w(TvhNativeProxy.this.tag(), "not belong to std weex page fragment");
                } else {
                    WeexUtils.host(host).page(StdWeexPageFragment.class).setNeedTitlebar(weexDo.titleBar);
                    WeexUtils.host(host).page(StdWeexPageFragment.class).setNeedNowbar(weexDo.bottomBar);
                }
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_refreshView = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexUtils.host(host).view().requestLayout();
            return null;
        }
    };

    private INativeProxyHandler mHandler_showTitlebar = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexTitlebarDo weexDo =  WeexUtils.safeParseWeexDo(params, WeexTitlebarDo.class);

            // Does nothing when the page has no title bar; animation is passed to enter or leave
            // as given.
            if (weexDo != null && WeexUtils.host(host).page().haveTitlebar()) {
                if (weexDo.show) {
                    WeexUtils.host(host).page().titlebar().enter(weexDo.animation);
                } else {
                    WeexUtils.host(host).page().titlebar().leave(weexDo.animation);
                }
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_showNowbar = new INativeProxyHandler() {
        @Override
        public IWeexDo process(WXModule host, String params) {
            WeexNowbarDo weexDo = WeexUtils.safeParseWeexDo(params, WeexNowbarDo.class);

            // Unlike the title bar, the bottom bar container is shown or hidden without an
            // animation flag.
            if (weexDo != null && WeexUtils.host(host).page().haveNowbar()) {
                if (weexDo.show) {
                    WeexUtils.host(host).page().nowbarContainer().enter();
                } else {
                    WeexUtils.host(host).page().nowbarContainer().leave();
                }
            }

            return null;
        }
    };

}
