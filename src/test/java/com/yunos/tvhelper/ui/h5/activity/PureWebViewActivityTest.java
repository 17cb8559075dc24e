/*
 * Checks the static open helper and the activity's start-up in two steps. The helper is called
 * with the application context, and the intent it fires is taken from the application's shadow.
 * That same intent then drives a Robolectric-built activity, and the web view is read as the first
 * child of the content frame. A second case builds the activity from an intent with no address and
 * checks that it finishes during setup.
 */
package com.yunos.tvhelper.ui.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agreement and privacy links of the first-run dialog open their page in a bare web view,
 * from any context; a link without an address opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PureWebViewActivityTest {

    @Test
    public void linkOpensItsPage() {
        PureWebViewActivity.open(RuntimeEnvironment.getApplication(), "https://example.com/privacy.html");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PureWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The application context has no task of its own, so the start must carry the new-task
        // flag. The bit test passes whatever other flags are also set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PureWebViewActivity activity = Robolectric.buildActivity(PureWebViewActivity.class, started).setup().get();
        // Expects the web view to be the content view itself, so it is child 0 of the content
        // frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linkWithoutAddressClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PureWebViewActivity.class);
        PureWebViewActivity activity = Robolectric.buildActivity(PureWebViewActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
