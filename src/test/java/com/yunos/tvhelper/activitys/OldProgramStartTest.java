package com.yunos.tvhelper.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.cling.upnp.UpnpService;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.safehome.activity.MonitorWelcomeActivity;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.appstore.activity.AppstoreActivity;
import com.yunos.tvhelper.gamestore.activity.GameStoreActivity;
import com.yunos.tvhelper.joystick.JoystickActivity;
import com.yunos.tvhelper.login.LoginActivity;
import com.yunos.tvhelper.media.MediaTestUtil;
import com.yunos.tvhelper.qrcodescanner.QRcodeScannerActivity;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;
import com.yunos.tvhelper.remotemouse.RemoteMouseActivity;
import com.yunos.tvhelper.sensorstick.SensorStickActivity;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.videopush.PresentationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import updateserver.UpdateStubServer;

/**
 * The old program's start: TVHelperApplication brings up the old engine, the old splash and guide
 * lead to the old main page, whose device manager finds and connects the TV stand-in, and whose
 * entries open their screens; its updater asks the update server at start and from the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TVHelperApplication.class, shadows = ShadowInputBoostClient.class)
public class OldProgramStartTest {
    private static final String TV_HOST = "127.0.0.1";

    private final List<ActivityController<? extends Activity>> mCtrls = new ArrayList<>();
    private TvStandin mTv;

    @Before
    public void setUp() throws Exception {
        System.setProperty("tvhelper.idc.tvhost", TV_HOST);
        mTv = new TvStandin(TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
    }

    @After
    public void tearDown() {
        try {
            for (int i = mCtrls.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> ctrl = mCtrls.get(i);
                if (!ctrl.get().isDestroyed()) {
                    ctrl.pause().stop().destroy();
                }
            }
            idle();
        } finally {
            mTv.stop();
            System.clearProperty("tvhelper.idc.tvhost");
        }
        // the link drops while the program still runs (its teardown frees the engine's TV modules
        // after what they lean on)
        MediaTestUtil.waitFor(() -> null == DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice());
    }

    @Test
    public void theOldProgramStartsOnItsMainPageWhichConnectsTheTvAndOpensItsScreens() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TVHelperApplication);
        upnpServiceBindable();
        wifiOn();

        // splash, then the guide on a first run; its last page leads to the main page
        WelComeActivity welcome = open(WelComeActivity.class, new Intent());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        BeginerGuideActivity guide = follow(welcome, BeginerGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.beginerguide_pager);
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last, false);
        idle();
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(last).getView()
                .findViewById(R.id.beginer_guide_img).performClick();
        MainPageActivity main = follow(guide, MainPageActivity.class);

        waitConnected(main);

        Map<Integer, Class<? extends Activity>> entries = new LinkedHashMap<>();
        entries.put(R.id.hot_media_btn, PresentationActivity.class);
        entries.put(R.id.recommend_app_btn, AppstoreActivity.class);
        entries.put(R.id.recommend_game_btn, GameStoreActivity.class);
        entries.put(R.id.keyremotectrl_entry_button, RemoteControlActivity.class);
        entries.put(R.id.sensorstick_entry_button, SensorStickActivity.class);
        entries.put(R.id.gamehandle_entry_button, JoystickActivity.class);
        entries.put(R.id.steeringwheel_entry_button, RemoteMouseActivity.class);
        entries.put(R.id.imgPushMsgAlert, PushMsgActivity.class);
        entries.put(R.id.mainmenu_projections, MultimediaActivity.class);
        entries.put(R.id.mainmenu_scan, QRcodeScannerActivity.class);
        entries.put(R.id.mainmenu_control, MonitorWelcomeActivity.class);
        entries.put(R.id.mainmenu_login, LoginActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> entry : entries.entrySet()) {
            main.findViewById(entry.getKey()).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(main.getResources().getResourceEntryName(entry.getKey()) + " opened nothing", next);
            // the screen is declared: the system can start it
            assertEquals(entry.getValue().getName(), main.getPackageManager().getActivityInfo(next.getComponent(), 0).name);
        }
    }

    @Test
    public void theTvPickerListsTheFoundTvAndConnectsTheChosenOneAgain() throws Exception {
        upnpServiceBindable();
        wifiOn();
        MainPageActivity main = open(MainPageActivity.class, new Intent());
        waitConnected(main);

        TextView dev = main.findViewById(R.id.device_select_btn);
        dev.performClick();
        idle();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        assertTrue(dev.isSelected());
        ListView list = picker.getContentView().findViewById(R.id.devselector_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TV stand-in", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertFalse(picker.isShowing());
        assertFalse(dev.isSelected());
        assertEquals(main.getString(R.string.tvhelpmain_connecting), dev.getText().toString());
        waitConnected(main);
    }

    @Test
    public void theOldUpdaterAsksTheUpdateServerAtStartAndFromTheMenu() throws Exception {
        UpdateStubServer server = UpdateStubServer.start(0);
        System.setProperty("tvhelper.update.url", server.checkUrl());
        try {
            upnpServiceBindable();
            wifiOn();
            MainPageActivity main = open(MainPageActivity.class, new Intent());
            // the newer version the server offers is signed with a key other than the one the old
            // updater trusts, so it takes none
            String none = main.getString(R.string.updater_noupdate_info);
            MediaTestUtil.waitFor(() -> ShadowToast.showedToast(none));

            ShadowToast.reset();
            main.findViewById(R.id.mainmenu_update).performClick();
            MediaTestUtil.waitFor(() -> ShadowToast.showedToast(none));
            assertFalse(ShadowToast.showedToast(main.getString(R.string.updater_check_update_failed)));
        } finally {
            System.clearProperty("tvhelper.update.url");
            server.stop();
        }
    }

    /** The engine finds the TV stand-in and connects it; the main page's title shows its name. */
    private static void waitConnected(MainPageActivity main) {
        TextView dev = main.findViewById(R.id.device_select_btn);
        MediaTestUtil.waitFor(() -> "TV stand-in".equals(dev.getText().toString()));
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent);
        mCtrls.add(ctrl);
        ctrl.setup().visible();
        idle();
        return ctrl.get();
    }

    /** Opens the screen {@code from} started last; it must be of class {@code expected}. */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    /** The system binds the engine's UPnP service when asked to, as on a device. */
    private static void upnpServiceBindable() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UpnpService.class);
        UpnpService svc = Robolectric.setupService(UpnpService.class);
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, UpnpService.class), svc.onBind(intent));
    }

    /** The phone joins a Wi-Fi network; the system tells the app so. */
    private static void wifiOn() throws UnknownHostException {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wm).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
