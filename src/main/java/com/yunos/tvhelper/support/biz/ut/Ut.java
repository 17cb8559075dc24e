/*
 * Sends page, event, control-click and exposure hits to the UT analytics SDK, and sets up the Motu
 * crash reporter, as the singleton behind UtPublic.IUt. The constructor registers mUtApp with UT
 * and turns off automatic page tracking; in dev mode it also turns on real-time debug upload
 * before enabling crash reporting. Page tracking is manual: enterPage and leavePage mark a page
 * for an activity or fragment, and the hit methods later read the current page name from
 * UTPageHitHelper. Each hit method first merges the shared properties from UtCommonProp when that
 * singleton exists, then copies every string property onto the hit.
 */
package com.yunos.tvhelper.support.biz.ut;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.Nullable;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.alibaba.motu.watch.MotuWatch;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.ut.mini.internal.UTTeamWork;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;

import java.util.HashMap;
import java.util.Properties;

public class Ut implements UtPublic.IUt {

    private String tag() {
        return LogEx.tag(this);
    }

    // create & free

    private static Ut mInst;

    /**
     * Asserts that no instance exists, so createInst must be paired with freeInstIf before it is
     * called again; getInst asserts the opposite.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new Ut();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Ut tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static Ut getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // constructor & destructor

    private Ut() {
        // mUtApp is a field initializer, so it is already set when this constructor body runs.
        UTAnalytics.getInstance().setAppApplicationInstance(LegoApp.ctx(), mUtApp);
        // With auto tracking off, only enterPage and leavePage decide the page that later hits
        // report.
        UTAnalytics.getInstance().turnOffAutoPageTrack();

        if (SupportApiBu.api().appcfg().isDevMode()) {
            // enable UT debug api
            HashMap<String, String> headerMaps = new HashMap<String, String>();
            headerMaps.put("debug_api_url", "http://ut-debug.example/online/UploadRecords.do");
            headerMaps.put("debug_key", utDebugKey());
            UTTeamWork.getInstance().turnOnRealTimeDebug(headerMaps);
        }

        initMotuCrashReport(); // init crash report right after UT SDK init
    }

    private void closeObj() {}

    // UT application config

    private IUTApplication mUtApp = new IUTApplication() {
        @Override
        public boolean isUTLogEnable() {
            return false;
        }

        @Override
        public boolean isUTCrashHandlerDisable() {
            return true; // 关闭
        }

        @Override
        public String getUTChannel() {
            return LegoApp.ttid();
        }

        @Override
        public String getUTAppVersion() {
            return LegoApp.verName();
        }

        @Override
        public IUTRequestAuthentication getUTRequestAuthInstance() {
            // Requests are signed through the security SDK with the secguard app key, and a new
            // authenticator is returned on each call.
            return new UTSecuritySDKRequestAuthentication(SupportApiBu.api().secguard().appKey());
        }

        @Override
        public IUTCrashCaughtListner getUTCrashCraughtListener() {
            return null;
        }

        @Override
        public boolean isAliyunOsSystem() {
            return false;
        }
    };

    @Override
    public void enterPage(Object activityOrFragment, UtPublic.UtPage page, @Nullable Properties utProp) {
        AssertEx.logic(null != activityOrFragment);
        AssertEx.logic(null != page);

        // Page properties are passed to UT as a string map, so the Properties, including the
        // common ones, are copied key by key; only entries whose key and value are both strings
        // survive stringPropertyNames.
        HashMap<String, String> pageProps = new HashMap<>();
        if (null == utProp) {
            utProp = new Properties();
        }
        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(utProp);
        }
        for (String propName : utProp.stringPropertyNames()) {
            pageProps.put(propName, utProp.getProperty(propName));
        }

        // UT keys the page by activityOrFragment, and leavePage must be given the same object to
        // close it.
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(activityOrFragment, page.name());
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activityOrFragment, pageProps);
    }

    @Override
    public void leavePage(Object activityOrFragment) {
        AssertEx.logic(null != activityOrFragment);
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activityOrFragment);
    }

    @Override
    public void commitEvt(UtPublic.UtEvt evt, @Nullable Properties utProp) {
        commitEvt(evt.name(), utProp);
    }

    @Override
    public void commitEvt(String evts, @Nullable Properties utProp) {
        // Must run on the main thread with a non-empty name. A null utProp is replaced by an empty
        // set that still receives the common properties.
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(StrUtil.isValidStr(evts));

        if (null == utProp) {
            utProp = new Properties();
        }
        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(utProp);
        }

        // The name is lowercased with the default locale, so for example EVT_Play is sent as
        // evt_play. The event is tagged with the page last opened through enterPage.
        UTHitBuilders.UTCustomHitBuilder utBudr = new UTHitBuilders.UTCustomHitBuilder(evts.toLowerCase());
        utBudr.setEventPage(UTPageHitHelper.getInstance().getCurrentPageName());
        for (String propName : utProp.stringPropertyNames()) {
            utBudr.setProperty(propName, utProp.getProperty(propName));
        }

        UTAnalytics.getInstance().getDefaultTracker().send(utBudr.build());
    }

    @Override
    public void ctrlClicked(String ctrl) {
        // Delegates with a fresh empty Properties, so the common properties are the only ones
        // sent.
        ctrlClicked(ctrl, new Properties());
    }

    @Override
    public void ctrlClicked(String ctrl, Properties utProp) {
        // Unlike commitEvt, utProp must not be null here.
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(StrUtil.isValidStr(ctrl));
        AssertEx.logic(null != utProp);

        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(utProp);
        }

        try {
            UTHitBuilders.UTControlHitBuilder utBudr = new UTHitBuilders.UTControlHitBuilder(ctrl.toLowerCase());
            for (String propName : utProp.stringPropertyNames()) {
                utBudr.setProperty(propName, utProp.getProperty(propName));
            }
            UTAnalytics.getInstance().getDefaultTracker().send(utBudr.build());
        } catch (IllegalArgumentException e) {
            LogEx.e(tag(), "ctrl: " + ctrl + ", IllegalArgumentException: " + e.toString());
        }
    }

    @Override
    public void commitExposureEvt(String evts, Properties utProp) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(StrUtil.isValidStr(evts));
        AssertEx.logic(null != utProp);

        if (UtCommonProp.haveInst()) {
            UtCommonProp.getInst().addCommonProp(utProp);
        }

        try {
            // The exposure hit carries the current page, the fixed id 2201 and the event name; the
            // remaining arguments are left empty or null.
            UTOriginalCustomHitBuilder hitBuilder = new UTOriginalCustomHitBuilder(
                    UTPageHitHelper.getInstance().getCurrentPageName(),
                    2201, evts, "", "", null);
            for (String propName : utProp.stringPropertyNames()) {
                hitBuilder.setProperty(propName, utProp.getProperty(propName));
            }
            UTAnalytics.getInstance().getDefaultTracker().send(hitBuilder.build());
        } catch (IllegalArgumentException e) {
            LogEx.e(tag(), "evt: " + evts + ", IllegalArgumentException: " + e.toString());
        }
    }

    /**
     * Build.SERIAL is a hardware identifier, hence the lint suppression.
     */
    @SuppressLint("HardwareIds")
    private String utDebugKey() {
        return "android-tvhelper-" + android.os.Build.SERIAL;
    }

    /**
     * init motu crash report
     */
    private void initMotuCrashReport() {
        ReporterConfigure configure = new ReporterConfigure();

        // Crash reporter debug output follows dev mode, while the log dumps and all-thread dumps
        // are always on.
        configure.setEnableDebug(SupportApiBu.api().appcfg().isDevMode());

        configure.setEnableDumpSysLog(true);
        configure.setEnableDumpRadioLog(true);
        configure.setEnableDumpEventsLog(true);

        configure.setEnableCatchANRException(true);
        configure.setEnableANRMainThreadOnly(true);
        configure.setEnableDumpAllThread(true);

        // With deduplication off, each repeated crash is reported rather than merged.
        configure.enableDeduplication = false;

        MotuWatch.getInstance().closeMainLooperSampling();

        // Registers with the same secguard app key, version name and ttid that mUtApp gives UT.
        MotuCrashReporter.getInstance().enable(LegoApp.ctx(),
                SupportApiBu.api().secguard().appId(),
                SupportApiBu.api().secguard().appKey(),
                LegoApp.verName(),
                LegoApp.ttid(),
                "",
                configure);
    }
}
