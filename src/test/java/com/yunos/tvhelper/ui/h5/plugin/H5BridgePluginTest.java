/*
 * Before each test the plugin class is registered under the bridge name, and afterwards both the
 * plugin and the listener are removed, so no registration leaks into the next test. A test sends a
 * call as a page would, through the web view's dispatch, and drains the main looper so the
 * handling runs. It then reads the answer that the bridge wrote back as JavaScript, while the
 * listener's fields record what arrived.
 */
package com.yunos.tvhelper.ui.h5.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.webview.WVWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A page's call to the app's bridge plugins reaches the page fragment's listener, and the
 * listener's answer goes back to the page; with no page listening the call fails.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgePluginTest {

    private String mAction;
    private String mParams;
    /**
     * Records the action and parameters and answers success at once, so one test checks both the
     * forwarding and the reply.
     */
    private final H5BridgePlugin.WVH5Listener mListener = new H5BridgePlugin.WVH5Listener() {
        @Override
        public void onWVAction(String action, String params, WVCallBackContext callbackContext) {
            mAction = action;
            mParams = params;
            callbackContext.success("{\"ok\":1}");
        }
    };

    @Before
    public void setUp() {
        WVPluginManager.registerPlugin("TVHWebHandler", H5BridgePlugin.class);
    }

    @After
    public void tearDown() {
        H5BridgePlugin.unregisterH5Listener(mListener);
        WVPluginManager.unregisterPlugin("TVHWebHandler");
    }

    @Test
    public void pageCallReachesListenerAndAnswers() {
        H5BridgePlugin.registerH5Listener(mListener);
        WVWebView webView = new WVWebView(RuntimeEnvironment.getApplication());

        webView.dispatchCall("TVHWebHandler", "mtopProxy", "{\"api\":\"x\"}", "7");
        // Drains the main looper so the work the dispatch posted there runs before the asserts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("mtopProxy", mAction);
        assertEquals("{\"api\":\"x\"}", mParams);
        String js = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        // Checks only the quoted callback id followed by the success flag, not the whole script.
        assertTrue(js, js.contains("\"7\",true"));
    }

    @Test
    public void callWithoutListenerFails() {
        WVWebView webView = new WVWebView(RuntimeEnvironment.getApplication());

        webView.dispatchCall("TVHWebHandler", "mtopProxy", "{}", "8");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        // No listener was registered in this test, so mAction stays null and the reply for id 8
        // carries false.
        assertNull(mAction);
        String js = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"8\",false"));
    }
}
