/*
 * Starts a stub cloud server on a free port before each test, points the program at it through the
 * mtop.server.url system property, and then initialises the app. The first test opens the main
 * page and waits for the update dialog to show its message. The second test stops the server
 * first, runs the check again and then opens the main page, which must show no dialog. Teardown
 * finishes the opened screens before stopping the server.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;

import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update check the program runs at start: a newer version in the cloud is offered on the
 * main page; when the cloud cannot be asked, the main page offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private final Screens mScreens = new Screens();
    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url() gives the address to hand to the
        // program.
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        mScreens.finish();
        mServer.stop();
    }

    @Test
    public void aNewerVersionIsOfferedOnTheMainPage() {
        mScreens.open(MainpageActivity.class, new Intent());
        // The dialog can appear only after the check is answered, so it is polled for up to 5000
        // ms rather than asserted at once.
        assertTrue(Screens.waitFor(() -> null != ShadowDialog.getLatestDialog(), 5000));
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals("New home page and faster projection.",
                ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aFailedCheckOffersNothing() {
        // Stopped before any screen opens, so the page opened below can only see a failed check.
        mServer.stop();
        // checked again now that the cloud is gone, as the start-up check may have been answered before the stop
        UpdateChecker.getInst().checkUpdate();
        // The condition never holds, so this only lets 2000 ms pass for the repeated check to fail
        // before the page opens.
        Screens.waitFor(() -> false, 2000);
        mScreens.open(MainpageActivity.class, new Intent());
        assertFalse(UpdateChecker.getInst().isUpdateAvailable());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
