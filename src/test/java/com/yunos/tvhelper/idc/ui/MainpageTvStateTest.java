package com.yunos.tvhelper.idc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.appstore.provide.MyAppsProvider;
import com.yunos.tvhelper.ui.trunk.activitiy.DevpickerActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;
import com.yunos.tvhelper.ui.weex.fragment._WeexFragment_sdk;
import com.yunos.tvhelper.ui.weex.module.TvhWeexModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main page and the TV link: once the stand-in TV is picked in the device picker, the main
 * page (its weex page) is told of the connection and gets the TV's name from the app; it is told
 * again, and gets no TV, when the user disconnects or when the TV drops the link. Leaving the
 * program while linked closes the main page without a throw.
 */
@RunWith(RobolectricTestRunner.class)
public class MainpageTvStateTest {
    private TvStandin mTv;
    /**
     * Controllers in the order their activities were started; tearDown walks it backwards so the
     * picker goes down before the main page that opened it.
     */
    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();
    /**
     * Null until connectFromTheMainpage has read it out of the weex fragment.
     */
    private WXSDKInstance mPage;
    /**
     * Module bound to mPage, through which connectedDev asks the app for the TV.
     */
    private TvhWeexModule mPageModule;

    @Before
    public void setUp() throws Exception {
        LegoApp.init2();
        wifiOn();
        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
    }

    @After
    public void tearDown() {
        // Ends any link still up; the first test has already disconnected, so this does nothing
        // there.
        IdcApiBu.api().idcComm().disconnectIf();
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            mStarted.get(i).get().finish();
            mStarted.get(i).pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        mTv.stop();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent);
        mStarted.add(ctrl);
        // setup() runs create, start and resume; visible() attaches the window so the activity's
        // views can take clicks.
        return ctrl.setup().visible().get();
    }

    /** What the main page's weex page gets when it asks the app for the connected TV. */
    private String connectedDev() {
        // One-element array so the anonymous callback can store the answer; it stays null when
        // nativeProxy has not called back by the time it returns.
        final String[] answer = {null};
        mPageModule.nativeProxy("common.getConnectDev", "{}", new JSCallback() {
            @Override
            public void invoke(Object data) {
                // Serialised with fastjson so callers can look for fragments such as "status":0 in
                // the text.
                answer[0] = JSON.toJSONString(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
        return answer[0];
    }

    /**
     * Counts every matching event fired since the page was created, so the count only grows: 1
     * after connecting, 2 after the link goes away.
     */
    private int devChangeEvents() {
        int count = 0;
        for (String evt : mPage.firedGlobalEvents()) {
            if (evt.contains("common.onDevConnectChange")) {
                count++;
            }
        }
        return count;
    }

    /** Opens the main page and connects to the TV through the device picker. */
    private void connectFromTheMainpage() throws Exception {
        MainpageActivity main = start(MainpageActivity.class, null);
        // The activity's first fragment hosts the weex fragment as a child under mainpage_weex.
        Fragment page = main.getSupportFragmentManager().getFragments().get(0);
        final WeexFragment weex = (WeexFragment) page.getChildFragmentManager()
                .findFragmentById(com.yunos.tvhelper.ui.trunk.R.id.mainpage_weex);
        // The field is declared on _WeexFragment_sdk rather than on WeexFragment, so reflection
        // has to look it up on that class.
        Field instance = _WeexFragment_sdk.class.getDeclaredField("mWXSDKInstance");
        instance.setAccessible(true);
        mPage = (WXSDKInstance) instance.get(weex);
        waitFor("the main page rendered", () -> null != mPage.getRootComponent());
        // the page's own module, as the renderer gives it one
        mPageModule = new TvhWeexModule();
        mPageModule.mWXSDKInstance = mPage;
        // Before any TV is picked the app answers with status 0; connectedDev runs once for the
        // failure message and once for the check.
        assertTrue(connectedDev(), connectedDev().contains("\"status\":0"));

        UiApiBu.trunk().openDevpicker(main);
        // openDevpicker only records the intent under Robolectric, so the test starts the picker
        // from it itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        DevpickerActivity picker = start(DevpickerActivity.class, next);
        final RecyclerView list = (RecyclerView) picker.findViewById(com.yunos.tvhelper.ui.trunk.R.id.devpicker_list);
        picker.findViewById(com.yunos.tvhelper.ui.trunk.R.id.devpicker_btn_search).performClick();
        waitFor("the TV in the list", () -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();

        // The pick connects asynchronously; the first change event marks that the main page has
        // heard of it.
        waitFor("the connection told to the main page", () -> devChangeEvents() == 1);
        String dev = connectedDev();
        assertTrue(dev, dev.contains("\"status\":1") && dev.contains("\"name\":\"TV stand-in\""));
    }

    @Test
    public void mainPageShowsTheConnectedTvUntilTheUserDisconnects() throws Exception {
        connectFromTheMainpage();

        IdcApiBu.api().idcComm().disconnectIf();
        // Running the main looper is enough here, with no waitFor, because the disconnect's
        // main-thread work is already queued.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, devChangeEvents());
        assertTrue(connectedDev().contains("\"status\":0"));
    }

    @Test
    public void aLostConnectionReachesTheMainPage() throws Exception {
        connectFromTheMainpage();
        // Waits until the module is up, so that its removal after the drop is really observed.
        waitFor("the TV's app store module up", MyAppsProvider::haveInst);

        mTv.dropConnections();
        waitFor("the lost link told to the main page", () -> devChangeEvents() == 2);
        assertFalse(IdcApiBu.api().idcComm().isEstablished());
        assertTrue(connectedDev().contains("\"status\":0"));
        assertFalse(RpmApiBu.api().isRpmAvailable());
        assertFalse(MyAppsProvider.haveInst());
    }

    @Test
    public void leavingTheProgramWhileLinkedThrowsNothing() throws Exception {
        connectFromTheMainpage();

        // The controllers are handed to Screens.destroyAll and the list is cleared so tearDown
        // does not destroy them a second time; the link is expected to outlive the activities.
        Screens.destroyAll(mStarted);
        mStarted.clear();
        assertTrue(IdcApiBu.api().idcComm().isEstablished());
    }

    /**
     * Polls for up to 15000 ms of real time; each round advances the main looper's clock by 20 ms
     * and runs its due tasks, tests cond, then sleeps 20 ms so background threads can move. On
     * timeout it throws an AssertionError naming what it waited for.
     */
    private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The phone on Wi-Fi, as the TV search needs (the test device has no active network). */
    private static void wifiOn() throws ReflectiveOperationException {
        Screens.reportWifi();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
