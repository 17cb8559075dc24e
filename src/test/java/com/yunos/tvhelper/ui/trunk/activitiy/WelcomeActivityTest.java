/*
 * Starts WelcomeActivity under Robolectric with different saved first-run and privacy states, then
 * checks which dialog shows and which screen follows. Time is moved by idling the main looper for
 * set amounts, so the 1.5 s delay before the next screen is observed exactly. The update case
 * points the config center at an UpdateStubServer through a system property. It then waits for the
 * server's answer to be saved in the forever shared preferences.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.yunos.tvhelper.media.MediaTestUtil;
import com.yunos.tvhelper.support.api.ConfigCenterPublic;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.dialog.StatementDialog;
import com.yunos.tvhelper.ui.trunk.utils.FirstRun;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import updateserver.UpdateStubServer;

/**
 * WelcomeActivity: the privacy dialog on a first start, then after 1.5 s the guide (first run) or
 * the main page; the privacy-update dialog on the start after the config center announced new terms.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstStartAcceptingPrivacyLeadsToTheGuide() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        StatementDialog dialog = (StatementDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(dialog.getTitleView().getText().toString().isEmpty());

        dialog.getPositiveView().performClick();
        assertFalse(dialog.isShowing());
        assertFalse(FirstRun.shouldUserPrivacy());

        // nothing is opened before the welcome time is over
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // At 1000 ms of the 1500 ms, nothing has been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another 500 ms reaches 1000 + 500 = 1500 ms, when the first-run guide must be started
        // and the welcome screen finished.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedPrivacyAndDoneFirstRunGoStraightToTheMainPage() {
        // as the privacy dialog and the guide leave them
        FirstRun.handleUserPrivacy(false);
        // Together with the line above, this is the saved state a finished first start leaves, so
        // neither the privacy dialog nor the guide is due.
        FirstRun.setNotFirstRun();

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainpageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewerPrivacyVersionInTheConfigShowsTheUpdateDialogOnTheNextStart() throws Exception {
        // Port 0 lets the server take any free port. The property is set before any activity
        // starts so the config request goes to this server, and it is cleared in finally so other
        // tests never see it.
        UpdateStubServer server = UpdateStubServer.start(0);
        System.setProperty("tvhelper.configcenter.url", server.configUrl());
        try {
            // as an earlier start left them: version 1 of the terms accepted, the guide done
            FirstRun.handleUserPrivacy(false);
            FirstRun.setNotFirstRun();
            // The saved terms version is 1, lower than the version the server announces, and that
            // difference is what makes an update due.
            SpMgr.getInst().foreverSp().edit().putString(ConfigCenterPublic.SP_USER_PRIVACY_UPDATE_VERSION, "1").apply();

            // this start asks the config center, which announces version 2
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // The first start only records the news and shows no dialog yet.
            assertNull(ShadowDialog.getLatestDialog());
            // The config answer arrives after setup returns, so the has-update flag is polled for
            // instead of read once.
            MediaTestUtil.waitFor(() -> SpMgr.getInst().foreverSp().getBoolean(ConfigCenterPublic.SP_USER_PRIVACY_HAS_UPDATE, false));

            // A second start reads the saved flag and shows the update dialog.
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            StatementDialog dialog = (StatementDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Our terms have changed", dialog.getTitleView().getText().toString());
        } finally {
            System.clearProperty("tvhelper.configcenter.url");
            server.stop();
        }
    }

    @Test
    public void decliningAsksAgainAndReadAgainReopensThePrivacyDialog() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        StatementDialog privacy = (StatementDialog) ShadowDialog.getLatestDialog();

        // Declining does not end the flow: a second StatementDialog replaces the first.
        privacy.getNegativeView().performClick();
        StatementDialog confirm = (StatementDialog) ShadowDialog.getLatestDialog();
        assertNotSame(privacy, confirm);
        assertFalse(privacy.isShowing());
        assertTrue(confirm.isShowing());
        // still no consent
        assertTrue(FirstRun.shouldUserPrivacy());

        // The confirmation's positive button means read again, and it brings back a dialog holding
        // the privacy text view.
        confirm.getPositiveView().performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(confirm, again);
        assertTrue(again.isShowing());
        // the privacy text is back
        assertNotNull(again.findViewById(R.id.content_text));
    }
}
