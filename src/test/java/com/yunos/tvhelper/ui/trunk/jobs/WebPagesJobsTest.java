/*
 * Opens settings, personal-center and web screens through the Screens helper, takes the activity
 * each one starts with follow, and inspects its WebView or views. Wi-Fi is switched on both before
 * and after each test, because one test turns the network off and the next must not inherit that.
 * openPrivacyPolicy is the shared path to a WindVane page. The cloud-call test starts its own stub
 * server and clears the property in finally, so later tests do not point at a stopped server.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.taobao.windvane.webview.WVWebView;
import android.webkit.WebView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.start.StartFlow;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SettingActivity;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mtopserver.MtopStubServer;

/**
 * Web pages in the app: an H5 page (WindVane over WebView) opened from settings loads its
 * address and takes the page's title, or says there is no network; a Weex page shows its page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobsTest {
    private final Screens mScreens = new Screens();

    @Before
    public void setUp() {
        LegoApp.init2();
        Screens.wifiOn();
    }

    @After
    public void tearDown() {
        mScreens.finish();
        Screens.wifiOn();
    }

    /**
     * Clicks the privacy-policy entry in settings and asserts that the started screen is
     * WindVaneActivity, so every caller either gets an H5 page or fails here.
     */
    private Activity openPrivacyPolicy() {
        SettingActivity settings = mScreens.open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.setting_privacy_policy).performClick();
        Activity page = mScreens.follow(settings);
        assertEquals(WindVaneActivity.class, page.getClass());
        return page;
    }

    @Test
    public void anH5PageLoadsItsAddressAndTakesItsTitle() {
        Activity page = openPrivacyPolicy();
        WebView web = Screens.first(page.getWindow().getDecorView(), WebView.class);
        // The address the WebView last loaded must equal the privacy address the config center
        // holds.
        assertEquals(SupportApiBu.api().configCenter().getPrivacyUrl(), shadowOf(web).getLastLoadedUrl());

        // Nothing calls the title callback on its own here, so it is invoked by hand on the page's
        // chrome client; idle then runs the posted UI work before the texts are read.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Privacy terms");
        Screens.idle();
        assertTrue(StartFlow.texts(page.getWindow().getDecorView()).contains("Privacy terms"));
    }

    @Test
    public void anH5PageWithoutNetworkSaysSo() {
        // Turned off before the page opens, so the page sees no network from its start.
        Screens.networkOff();
        Activity page = openPrivacyPolicy();
        assertEquals(page.getString(R.string.empty_no_network), ShadowToast.getTextOfLatestToast());
        ViewGroup layers = (ViewGroup) page.findViewById(R.id.layerlayout_feedback);
        // The first child of the feedback layer layout is the one expected to be visible when
        // offline.
        assertEquals(View.VISIBLE, layers.getChildAt(0).getVisibility());
    }

    @Test
    public void aPageCloudCallAnsweredWithoutAResultFailsInsteadOfHanging() throws Exception {
        MtopStubServer server = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", server.url());
        try {
            Activity page = openPrivacyPolicy();
            final WVWebView web = Screens.first(page.getWindow().getDecorView(), WVWebView.class);
            // the API answers with a play-log list, not a "result" string
            web.dispatchCall("TVHWebHandler", "mtopProxy",
                    "{\"method\":\"mtop.yunos.tvpublic.user.youku.playlog.showuserplaylog\",\"params\":\"{}\"}", "9");
            // The bridge answers by evaluating JavaScript, and a reply holding "9",false means
            // call id 9 was reported as failed rather than left without an answer; this is polled
            // for up to 5000 ms.
            assertTrue(Screens.waitFor(() -> {
                String js = shadowOf(web).getLastEvaluatedJavascript();
                return null != js && js.contains("\"9\",false");
            }, 5000));
        } finally {
            server.stop();
            System.clearProperty("mtop.server.url");
        }
    }

    @Test
    public void aWeexPageShowsThePageItRenders() {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.open_homemonitor(caller);
        Activity weex = mScreens.follow(caller);
        assertEquals(StdWeexActivity.class, weex.getClass());
        // The Weex page is expected to show its script address as text, which StartFlow.texts
        // collects from the view tree.
        assertTrue(StartFlow.texts(weex.getWindow().getDecorView())
                .contains("https://static.example/pages/family_monitor.js"));
    }
}
