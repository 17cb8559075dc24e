/*
 * Drives the app's start through StartFlow, which reports every activity it reaches and every
 * dialog it shows to an IScreenListener and returns the activity it ends on. The tests compare the
 * recorded route with an expected list of activity classes, check the FirstRun flags, and read the
 * final window's texts through StartFlow.texts. One test turns the network off through Screens
 * before starting and reports Wi-Fi afterwards. Another runs two flows one after the other in the
 * same process. Every flow is finished in a finally block, so it is closed even when an assertion
 * fails.
 */
package com.yunos.tvhelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.GuideActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;
import com.yunos.tvhelper.ui.trunk.utils.FirstRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start as the program runs it: MyApplication, welcome, privacy, guide, main page. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void firstStartReachesTheMainPageThroughPrivacyAndGuide() throws Exception {
        // The activity classes are recorded in the order they appear, so the whole route is
        // checked with one list equality.
        final List<Class<?>> screens = new ArrayList<>();
        // A first start must show exactly one dialog.
        final List<Dialog> dialogs = new ArrayList<>();
        StartFlow flow = new StartFlow();
        Activity last = flow.run(new StartFlow.IScreenListener() {
            @Override
            public void onScreen(Activity activity) {
                screens.add(activity.getClass());
            }

            @Override
            public void onDialog(Dialog dialog) {
                dialogs.add(dialog);
            }
        });
        try {
            // On a first start the guide comes between welcome and the main page; the second start
            // in the last test skips it.
            assertEquals(Arrays.asList(WelcomeActivity.class, GuideActivity.class, MainpageActivity.class), screens);
            assertEquals(1, dialogs.size());
            // Both FirstRun flags must read false once a first start has gone through privacy and
            // the guide.
            assertFalse(FirstRun.shouldUserPrivacy());
            assertFalse(FirstRun.isFirstRun());
            // This fails only when the last activity is finishing and has no window focus.
            assertTrue(last.hasWindowFocus() || !last.isFinishing());
            // An empty list would mean the main page shows no text at all.
            assertFalse(StartFlow.texts(last.getWindow().getDecorView()).isEmpty());
        } finally {
            flow.finish();
        }
    }

    @Test
    public void theMainPageTradesNoNetworkForItsPageOnceWifiComes() throws Exception {
        // The network is off before the flow starts, so the main page's first content is the
        // no-network text.
        Screens.networkOff();
        StartFlow flow = new StartFlow();
        Activity main = flow.run(new StartFlow.IScreenListener() {
            @Override
            public void onScreen(Activity activity) {
            }

            @Override
            public void onDialog(Dialog dialog) {
            }
        });
        try {
            String noNetwork = main.getString(R.string.coreui_no_network);
            // The no-network string must be the only text shown, not one among others.
            assertEquals(Arrays.asList(noNetwork), StartFlow.texts(main.getWindow().getDecorView()));

            Screens.reportWifi();
            // The Wi-Fi report is handled through the main looper, so it is idled before the texts
            // are read again.
            ShadowLooper.idleMainLooper();
            List<String> texts = StartFlow.texts(main.getWindow().getDecorView());
            // The text list is the failure message, so a failed run shows what the page still
            // displayed.
            assertFalse(texts.toString(), texts.contains(noNetwork));
            assertFalse(texts.isEmpty());
        } finally {
            flow.finish();
        }
    }

    @Test
    public void aSecondStartInTheLiveProcessReachesTheMainPage() throws Exception {
        final List<Class<?>> screens = new ArrayList<>();
        // One listener serves both flows; screens is cleared between them so only the second route
        // is compared.
        StartFlow.IScreenListener listener = new StartFlow.IScreenListener() {
            @Override
            public void onScreen(Activity activity) {
                screens.add(activity.getClass());
            }

            @Override
            public void onDialog(Dialog dialog) {
            }
        };
        StartFlow first = new StartFlow();
        Activity main = first.run(listener);
        // the user leaves with back twice; the process lives on
        main.onBackPressed();
        main.onBackPressed();
        // The first flow is finished after the back presses, and only then does the second flow
        // start.
        first.finish();

        screens.clear();
        StartFlow second = new StartFlow();
        Activity last = second.run(listener);
        try {
            // A second start in a live process goes from welcome straight to the main page, with
            // no guide.
            assertEquals(Arrays.asList(WelcomeActivity.class, MainpageActivity.class), screens);
            assertFalse(StartFlow.texts(last.getWindow().getDecorView()).isEmpty());
        } finally {
            second.finish();
        }
    }
}
