/*
 * Walks the settings area from the personal centre. openSettings clicks the settings title element
 * and follows to SettingActivity; each test then follows rows to their pages with Screens and
 * checks views, saved configuration and dialogs. Screens destroys every opened screen after each
 * test, and the update check uses a local update stub server whose url is passed by system
 * property and cleared afterwards.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.ConfigEnvActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.DebugActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.DevpickerActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.LogOffActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PrivacyDetailActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PrivacyListActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PrivacyManageActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SettingActivity;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateStubServer;

/**
 * Personal centre -> settings and the pages the settings rows open: a switch saved and shown
 * again, a check for updates that finds and offers a newer version, about with its hidden
 * environment switch, the debug page, privacy manage/list/detail,
 * log off; the personal centre's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private final Screens mScreens = new Screens();

    @Before
    public void setUp() {
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        mScreens.finish();
    }

    /**
     * Each call opens a fresh personal centre and settings page, so a test can reopen settings to
     * see what was saved.
     */
    private SettingActivity openSettings() {
        PcenterActivity pcenter = mScreens.open(PcenterActivity.class, new Intent());
        Screens.clickTitleElem(pcenter, TitleElem_setting.class);
        return (SettingActivity) mScreens.follow(pcenter);
    }

    @Test
    public void aSwitchTurnedOnInSettingsIsShownOnAgainNextTime() {
        SettingActivity settings = openSettings();
        // The row holds the switch; first finds the CompoundButton inside it, which shows the
        // state.
        CompoundButton vibrate = Screens.first(settings.findViewById(R.id.setting_vibrate), CompoundButton.class);
        boolean before = vibrate.isChecked();
        // The click goes to the row, not the switch, so the row's own listener has to toggle it.
        settings.findViewById(R.id.setting_vibrate).performClick();
        assertEquals(!before, vibrate.isChecked());
        // Destroys both screens so the next openSettings builds new views that read the saved
        // value rather than keeping in-memory state.
        mScreens.finish();

        SettingActivity again = openSettings();
        CompoundButton shown = Screens.first(again.findViewById(R.id.setting_vibrate), CompoundButton.class);
        assertEquals(!before, shown.isChecked());
    }

    @Test
    public void checkForUpdatesFindsANewerVersionAndOffersIt() throws Exception {
        // Port 0 picks a free port; the property is cleared in finally so later tests never reach
        // a stopped server.
        UpdateStubServer server = UpdateStubServer.start(0);
        System.setProperty("tvhelper.update.url", server.checkUrl());
        try {
            SettingActivity settings = openSettings();
            View row = settings.findViewById(R.id.setting_update);
            row.performClick();
            String newVersion = settings.getString(R.string.setting_update_newversion);
            // The check runs off the main thread; waitFor runs the looper for up to 5 s until the
            // row shows the new-version text.
            assertTrue(Screens.waitFor(() -> null != Screens.withText(row, newVersion), 5000));
            // The newest dialog is the offer, and its message must be the exact note text below.
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            assertEquals("Faster remote control and a new settings page.",
                    ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        } finally {
            System.clearProperty("tvhelper.update.url");
            server.stop();
        }
    }

    @Test
    public void aboutShowsTheVersionAndQuickTapsOpenTheEnvironmentSwitch() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about).performClick();
        Activity about = mScreens.follow(settings);
        assertTrue(about instanceof AboutActivity);
        assertTrue(((TextView) about.findViewById(R.id.about_appver)).getText().toString().contains(LegoApp.verName()));

        // Eleven taps in all, i running from 0 to 10.
        for (int i = 0; i <= 10; i++) { // the first tap starts the count
            about.findViewById(R.id.tv_version_info).performClick();
        }
        ConfigEnvActivity env = (ConfigEnvActivity) mScreens.follow(about);
        // Opening the environment page leaves dev mode off; only confirming with btn_ok changes
        // it.
        assertFalse(SupportApiBu.api().appcfg().isDevMode());
        ((RadioGroup) env.findViewById(R.id.rg_env)).check(R.id.rb_dev);
        env.findViewById(R.id.btn_ok).performClick();
        assertTrue(SupportApiBu.api().appcfg().isDevMode());
        // the debug row shows only in dev mode
        assertEquals(android.view.View.VISIBLE, openSettings().findViewById(R.id.setting_debug).getVisibility());
    }

    @Test
    public void privacyManageLeadsToThePermissionListAndItsDetail() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_privacy_manage).performClick();
        Activity manage = mScreens.follow(settings);
        assertTrue(manage instanceof PrivacyManageActivity);
        manage.findViewById(R.id.setting_privacy_permissions).performClick();
        // Each follow opens what the previous click started, so manage, list and detail are walked
        // in that order.
        Activity list = mScreens.follow(manage);
        assertTrue(list instanceof PrivacyListActivity);
        list.findViewById(R.id.setting_privacy_permissions_camera).performClick();
        Activity detail = mScreens.follow(list);
        assertTrue(detail instanceof PrivacyDetailActivity);
        String title = ((TextView) detail.findViewById(R.id.privacy_permission_usage_title)).getText().toString();
        // The title is also the failure message, so a failing run shows what was displayed.
        assertTrue(title, title.length() > 0);
        assertTrue(((TextView) detail.findViewById(R.id.privacy_permission_usage_detail)).getText().length() > 0);
    }

    @Test
    public void logOffOpensTheAccountSecurityPage() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_account).performClick();
        Activity logOff = mScreens.follow(settings);
        assertTrue(logOff instanceof LogOffActivity);
        logOff.findViewById(R.id.setting_logoff).performClick();
        // follow opens whatever the log-off row started, and it must be WindVaneActivity.
        assertTrue(mScreens.follow(logOff) instanceof WindVaneActivity);
    }

    @Test
    public void theDebugPageShowsTheVersionAndSendsToThePickerWithoutATv() {
        // dev mode, as the environment switch above sets it
        SupportApiBu.api().appcfg().updateDevMode(true);
        // Dev mode is set before openSettings, so the settings page is built with the debug row
        // present.
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_debug).performClick();
        Activity debug = mScreens.follow(settings);
        assertTrue(debug instanceof DebugActivity);
        assertTrue(((TextView) debug.findViewById(R.id.debug_ver_info)).getText().toString().contains(LegoApp.verName()));

        debug.findViewById(R.id.debug_rcs_diag).performClick();
        // No TV is connected in this test, and the diagnosis button must still start the device
        // picker.
        assertTrue(mScreens.follow(debug) instanceof DevpickerActivity);
    }

    @Test
    public void thePersonalCentreEntriesOpenTheirPages() {
        PcenterActivity pcenter = mScreens.open(PcenterActivity.class, new Intent());
        // Each Screens.started call consumes one intent, so the loop ends once the queue is empty.
        while (null != Screens.started(pcenter)) {
            // only what the clicks below start counts
        }
        pcenter.findViewById(R.id.pcenter_recent).performClick();
        // Only the started intent's class name is checked, by its suffix; the screen itself is
        // never opened.
        Intent recent = Screens.started(pcenter);
        assertTrue(recent.getComponent().getClassName(), recent.getComponent().getClassName().endsWith("HistoryActivity"));
        pcenter.findViewById(R.id.pcenter_myapps).performClick();
        Intent myApps = Screens.started(pcenter);
        // The class name is the failure message so a failing run shows which screen was started.
        assertTrue(myApps.getComponent().getClassName(), myApps.getComponent().getClassName().contains("App"));
    }
}
