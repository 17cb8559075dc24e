package com.yunos.tvhelper.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.cling.upnp.UpnpService;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.projection.image.ImageGridView;
import com.yunos.safehome.activity.MonitorBeginerGuideActivity;
import com.yunos.safehome.activity.MonitorHomeActivity;
import com.yunos.safehome.activity.MonitorWelcomeActivity;
import com.yunos.tvhelper.ProcessThirdParty;
import com.yunos.tvhelper.PushMessageItem;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.accountservice.AccountService;
import com.yunos.tvhelper.appstore.OldStoreRig;
import com.yunos.tvhelper.appstore.activity.AppstoreActivity;
import com.yunos.tvhelper.gamestore.activity.GameStoreActivity;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;
import com.yunos.tvhelper.joystick.JoystickActivity;
import com.yunos.tvhelper.mediacontrol.MusicPlayerCenter;
import com.yunos.tvhelper.login.LoginActivity;
import com.yunos.tvhelper.login.MyAccountActivity;
import com.yunos.tvhelper.media.MediaStoreFake;
import com.yunos.tvhelper.media.MediaTestUtil;
import com.yunos.tvhelper.qrcodescanner.QRcodeScannerActivity;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;
import com.yunos.tvhelper.remotemouse.RemoteMouseActivity;
import com.yunos.tvhelper.sensorstick.SensorStickActivity;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.homemonitor.MonitorDevListTest;
import com.yunos.tvhelper.ui.homemonitor.monitor.MonitorController;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;
import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;
import com.yunos.tvhelper.videopush.PresentationActivity;

import accountserver.AccountStubServer;
import mtopserver.MtopStubServer;
import safehomeserver.SafehomeStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import updateserver.UpdateStubServer;

/**
 * The old program's start: TVHelperApplication brings up the old engine, the old splash and guide
 * lead to the old main page, whose device manager finds and connects the TV stand-in, and whose
 * entries open their screens, which do their jobs: the multimedia tabs and previews, the push
 * message list, the pads, voice search, sign-in and My account (signed in, the old engine holds the
 * account's cloud session and the hot media entry marks traced programs' updates), and the home
 * monitor's list; its updater asks the update server at start and from the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TVHelperApplication.class, shadows = ShadowInputBoostClient.class)
public class OldProgramStartTest {
    private static final String TV_HOST = "127.0.0.1";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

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
            System.clearProperty("tvhelper.account.url");
            System.clearProperty("tvhelper.mtop.url");
            TokenManager.logout(RuntimeEnvironment.getApplication());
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

    @Test
    public void oldMultimediaListsThePhonesMediaAndPreviewsThem() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        addMedia(cr, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "first.mp3", "First song", "audio/mpeg");
        addMedia(cr, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "second.mp3", "Second song", "audio/mpeg");
        addMedia(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "trip.mp4", "Trip", "video/mp4");
        addMedia(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", "Beach", "image/jpeg");
        mTmp.newFolder("Trip");
        addMedia(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Trip/hill.jpg", "Hill", "image/jpeg");
        addMedia(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Trip/lake.jpg", "Lake", "image/jpeg");
        // the system tells the app the storage is mounted: the media lists load (the app's storage
        // listener is one per process, made by whichever program ran first in this test process:
        // it listens in this program too)
        mountStorage();
        upnpServiceBindable();
        wifiOn();
        MainPageActivity main = open(MainPageActivity.class, new Intent());
        main.findViewById(R.id.mainmenu_projections).performClick();
        MultimediaActivity media = follow(main, MultimediaActivity.class);
        MediaTestUtil.waitFor(() -> 2 == MutilMediaProfile.getInstance().getAdapterMusic().getCount()
                && 1 == MutilMediaProfile.getInstance().getAdapterVideo().getCount()
                && 2 == MutilMediaProfile.getInstance().getAdapterFolder().getCount());

        // the music tab lists both songs by title; a song opens its preview
        media.findViewById(R.id.projection_music_text).performClick();
        idle();
        ListView songs = media.findViewById(R.id.listView_musiclist);
        OldStoreRig.layout(songs);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < songs.getChildCount(); i++) {
            titles.add(((TextView) songs.getChildAt(i).findViewById(R.id.textView_musicitem_title)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("First song", "Second song")), titles);
        songs.performItemClick(songs.getChildAt(1), 1, 1);
        MusicPlayerActivity song = follow(media, MusicPlayerActivity.class);
        song.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(View.VISIBLE, song.findViewById(R.id.relativeLayout_volumebar).getVisibility());
        ImageView cover = song.findViewById(R.id.music_player_cover);
        MediaTestUtil.waitFor(() -> null != cover.getDrawable());

        // the video tab: the video opens its preview
        media.findViewById(R.id.projection_video_text).performClick();
        idle();
        ListView videos = media.findViewById(R.id.listView_videolist);
        OldStoreRig.layout(videos);
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        VideoPreviewActivity video = follow(media, VideoPreviewActivity.class);
        video.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(View.VISIBLE, video.findViewById(R.id.relativeLayout_volumebar).getVisibility());

        // the photo tab: each folder's "show all" opens its grid of that folder's photos only, each
        // time; its last photo opens the preview of that folder's photos
        media.findViewById(R.id.projection_photo_text).performClick();
        idle();
        ListView folders = media.findViewById(R.id.projection_image_folder_list);
        int trip = mTmp.getRoot().getPath().concat("/Trip").hashCode();
        for (int i = 0; i < 6; i++) {
            OldStoreRig.layout(folders);
            folders.getChildAt(i % 2).findViewById(R.id.projection_image_category_showall).performClick();
            ImageGridView all = follow(media, ImageGridView.class);
            GridView grid = all.findViewById(R.id.gridView_imagelist);
            List<String> want = trip == all.getIntent().getIntExtra("bucket_id", 0)
                    ? Arrays.asList("Hill", "Lake") : Arrays.asList("Beach");
            MediaTestUtil.waitFor(() -> null != grid.getAdapter() && want.size() == grid.getAdapter().getCount());
            OldStoreRig.layout(grid);
            grid.performItemClick(grid.getChildAt(want.size() - 1), want.size() - 1, 0);
            ImagePreviewActivity photo = follow(all, ImagePreviewActivity.class);
            idle();
            assertNotNull(photo.findViewById(R.id.imageView));
            assertEquals(want.size(), photo.getViewPage().getAdapter().getCount());
            assertTrue(want.contains(((TextView) photo.titlebar().getCenterView()).getText().toString()));
            back(photo);
            back(all);
        }
    }

    @Test
    public void aSongWhoseProjectionFailedIsLoadedWhenAskedForAgain() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        addMedia(cr, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "first.mp3", "First song", "audio/mpeg");
        addMedia(cr, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "second.mp3", "Second song", "audio/mpeg");
        mountStorage();
        MultimediaActivity media = open(MultimediaActivity.class, new Intent());
        AdapterMusicList songs = MutilMediaProfile.getInstance().getAdapterMusic();
        MediaTestUtil.waitFor(() -> 2 == songs.getCount());
        MusicPlayerCenter player = MutilMediaProfile.getInstance().getMusicPlayerCenter(media);
        player.InitMusicPlayserUI(MutilMediaProfile.getInstance().getTVProjectionPlayer(), null);

        // the first song plays on the phone; with no TV to project to, projecting the second fails
        player.playMusic(0, true, true);
        DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
        player.playMusic(1, false, true);
        // asked for again, the second song is loaded rather than the first one resumed
        player.playMusic(1);
        Uri loaded = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mMusicPlayer"), "mUri");
        assertEquals(songs.getContentNodeItem(1).getFullPath(), loaded.getPath());
    }

    @Test
    public void aReleasedMediaProfileNoLongerHearsTheStorageOrTheDeviceManager() {
        Application app = RuntimeEnvironment.getApplication();
        MutilMediaProfile old = MutilMediaProfile.getInstance();
        MutilMediaProfile.releaseInstance();
        MutilMediaProfile.createInstance(app);
        List<?> storage = ReflectionHelpers.getField(ListenSDCardState.getListenSDCardState(app), "mListeners");
        assertFalse(storage.contains(ReflectionHelpers.getField(old, "mSdCardStateListener")));
        Set<?> devices = ReflectionHelpers.getField(ReflectionHelpers.getField(DevMgr.getAdvancedDevMgrInterface(), "_deviceManager"), "registerHandlers_");
        assertFalse(devices.contains(ReflectionHelpers.getField(old, "mStatusObserver")));
    }

    @Test
    public void aSignInKeptByAnEarlierVersionStillHoldsAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        TokenManager.saveTokenAndLoginTime(app, null);
        TokenManager.logout(app);
        // an earlier version kept the sign-in in the app's preferences
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("login_token", "{\"kp\":\"2088\",\"access_token\":\"at-1\"}")
                .putLong("expireIn_time", 3600)
                .putLong("login_time", System.currentTimeMillis())
                .commit();
        // the first start after the update moves it to the engine's store; the next start reads
        // it from there and is still signed in
        assertNotNull(TokenManager.getSavedToken(app));
        TokenManager.setToken(TokenManager.getSavedToken(app));
        assertTrue(TokenManager.isLogin(app));
    }

    @Test
    public void aPushedMessageIsListedAndItsRowOpensIt() throws Exception {
        upnpServiceBindable();
        wifiOn();
        MainPageActivity main = open(MainPageActivity.class, new Intent());
        // the push channel hands the app a message about a movie
        Intent push = new Intent("com.yunos.tvhelper").putExtra("command", "message").putExtra("id", "m42")
                .putExtra("msgcontent", "{\"title\":\"New movie\",\"text\":\"Mountain Road is out\","
                        + "\"exts\":{\"type\":\"movie\",\"url\":\"http://movies.example/mountain-road\"}}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgPushMsgNewFlag).getVisibility());

        main.findViewById(R.id.imgPushMsgAlert).performClick();
        PushMsgActivity msgs = follow(main, PushMsgActivity.class);
        ListView list = msgs.findViewById(R.id.pushmsgListView);
        OldStoreRig.layout(list);
        View row = list.getChildAt(0);
        assertEquals("Mountain Road is out", ((TextView) row.findViewById(R.id.pushmsgTitle0)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(msgs).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://movies.example/mountain-road", opened.getStringExtra("url"));
    }

    @Test
    public void aPushMessageBroadcastByAnotherAppIsNotTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.yunos.tvhelper").putExtra("command", "message").putExtra("id", "m43")
                .putExtra("msgcontent", "{\"title\":\"Film night\",\"text\":\"Tonight at eight\","
                        + "\"exts\":{\"type\":\"movie\",\"url\":\"http://movies.example/film-night\"}}");
        otherApp().sendBroadcast(push);
        idle();
        assertFalse(pushedTitles().contains("Film night"));

        // the app's own push channel still hands it over
        app.sendBroadcast(push);
        idle();
        assertTrue(pushedTitles().contains("Film night"));
    }

    private static List<String> pushedTitles() {
        List<String> titles = new ArrayList<>();
        for (PushMessageItem item : ProcessThirdParty.getInstance().getPushMsgs()) {
            titles.add(item.mTitle);
        }
        return titles;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theOldPadsOpenFromTheMainPageAndTakeTouches() throws Exception {
        ShadowInputBoostClient.SENT.clear();
        upnpServiceBindable();
        wifiOn();
        MainPageActivity main = open(MainPageActivity.class, new Intent());
        waitConnected(main);

        JoystickActivity joystick = pressUpOnTheGamePad(main);
        lettersAndKeys(joystick, new Object[][] {{R.id.joystick_x, 'X', 307}, {R.id.joystick_y, 'Y', 304},
                {R.id.joystick_a, 'A', 306}, {R.id.joystick_b, 'B', 305}, {R.id.joystick_l1, "L1", 308},
                {R.id.joystick_r1, "R1", 309}, {R.id.joystick_select, "Select", 296}, {R.id.joystick_start, "Start", 312}});
        back(joystick);

        // motion pad, upright: the left part of its arrows presses "left" (105)
        RuntimeEnvironment.setQualifiers("+port");
        main.findViewById(R.id.sensorstick_entry_button).performClick();
        SensorStickActivity sensor = follow(main, SensorStickActivity.class);
        View sensorArrows = sensor.findViewById(R.id.sensorstick_arrows);
        touch(sensorArrows, 1, sensorArrows.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        waitSent("263:[1,105,0,0,1]");
        lettersAndKeys(sensor, new Object[][] {{R.id.sensorstick_d, 'D', 308}, {R.id.sensorstick_x, 'X', 307},
                {R.id.sensorstick_y, 'Y', 304}, {R.id.sensorstick_a, 'A', 28}, {R.id.sensorstick_b, 'B', 1}});
        back(sensor);

        // steering wheel, on its side
        RuntimeEnvironment.setQualifiers("+land");
        main.findViewById(R.id.steeringwheel_entry_button).performClick();
        RemoteMouseActivity mouse = follow(main, RemoteMouseActivity.class);
        lettersAndKeys(mouse, new Object[][] {{R.id.steer_wheel_a, 'A', 306}, {R.id.steer_wheel_x, 'X', 307},
                {R.id.steer_wheel_b, 'B', 305}, {R.id.steer_wheel_y, 'Y', 304}, {R.id.rc_close, "Close"}});
        back(mouse);

        // touch pad, upright: a tap sends OK to the TV
        RuntimeEnvironment.setQualifiers("+port");
        RemoteControlActivity.open_touchPad(main);
        RemoteControlActivity rc = follow(main, RemoteControlActivity.class);
        View pad = (View) rc.findViewById(R.id.rc_opzone_topcontainer).getParent();
        tap(pad, pad.getWidth() / 2f, pad.getHeight() / 3f);
        MediaTestUtil.waitFor(() -> mTv.receivedText().contains("key click, key code " + KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    @Config(qualifiers = "ar-w360dp-h640dp")
    public void onAnArabicPhoneTheGamePadSendsItsKeysInPlainDigits() throws Exception {
        ShadowInputBoostClient.SENT.clear();
        upnpServiceBindable();
        wifiOn();
        MainPageActivity main = open(MainPageActivity.class, new Intent());
        waitConnected(main);

        // the TV reads the numbers of "[type,code,x,y,value]" in ASCII digits whatever the phone's
        // language
        pressUpOnTheGamePad(main);
    }

    @Test
    public void theInputBoostLinkEndsItsClientsNativeLoopWhenStoppedAndWhenFreed() {
        ShadowInputBoostClient.DESTROYED.set(0);
        InputBoostThreadUtil.getRemoteThreadUtil().stop();
        assertEquals(1, ShadowInputBoostClient.DESTROYED.get());
        // asked for again, the link makes a new client; freeing the link ends that one's loop too
        InputBoostThreadUtil.getRemoteThreadUtil().deinit();
        assertEquals(2, ShadowInputBoostClient.DESTROYED.get());
    }

    /**
     * The game pad, a landscape screen: the phone turns on its side; the upper part of the arrows
     * presses "up" (key 103), handed to the input-boost transport.
     */
    private JoystickActivity pressUpOnTheGamePad(MainPageActivity main) throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        main.findViewById(R.id.gamehandle_entry_button).performClick();
        JoystickActivity joystick = follow(main, JoystickActivity.class);
        View arrows = joystick.findViewById(R.id.joystick_arrows);
        touch(arrows, arrows.getWidth() / 2f, 1, MotionEvent.ACTION_DOWN);
        waitSent("263:[1,103,0,0,1]");
        return joystick;
    }

    @Test
    public void oldVoiceSearchShowsItsTipsWhileTheButtonIsHeld() throws Exception {
        mTv.offerModule("com.yunos.tv.asr:etao");
        upnpServiceBindable();
        wifiOn();
        MainPageActivity main = open(MainPageActivity.class, new Intent());
        waitConnected(main);
        View voice = main.findViewById(R.id.voice_search_btn);
        MediaTestUtil.waitFor(() -> View.VISIBLE == voice.getVisibility());

        // the user holds the voice button: the voice panel shows a tip, and another every 4 seconds
        // (the panel's rings are an animation set of endlessly repeating parts, which this host runs
        // on every frame until it ends, so no frame is drawn from here on; the host clears that after
        // the test)
        ShadowChoreographer.setPaused(true);
        long down = android.os.SystemClock.uptimeMillis();
        screen(voice, down, down, MotionEvent.ACTION_DOWN, voice.getWidth() / 2f, voice.getHeight() / 2f);
        List<String> tips = Arrays.asList(main.getResources().getStringArray(R.array.asr_mention_item_list));
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < tips.size(); i++) {
            ShadowLooper.idleMainLooper(i == 0 ? 200 : 4000, TimeUnit.MILLISECONDS);
            TextView tip = main.findViewById(R.id.asr_mention_text_content);
            assertTrue(tip.isShown());
            assertTrue(tips.contains(tip.getText().toString()));
            shown.add(tip.getText().toString());
        }
        assertEquals(new HashSet<>(tips), shown);

        // letting go closes the panel
        screen(voice, down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, voice.getWidth() / 2f, voice.getHeight() / 2f);
        idle();
        assertNull(main.findViewById(R.id.asr_mention_text_content));
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnUnknownAccountThenMyAccountShowsTheAccountAndSignsOut() throws Exception {
        AccountStubServer accounts = accounts();
        MtopStubServer cloud = cloud(accounts);
        try {
            upnpServiceBindable();
            wifiOn();
            MainPageActivity main = open(MainPageActivity.class, new Intent());
            main.findViewById(R.id.mainmenu_login).performClick();
            LoginActivity login = follow(main, LoginActivity.class);
            // each refusal is told with the page's own message
            signIn(login, "dave", "harbour-8");
            MediaTestUtil.waitFor(() -> ShadowToast.showedToast(login.getString(R.string.login_password_error)));
            signIn(login, "frank", "harbour-7");
            MediaTestUtil.waitFor(() -> ShadowToast.showedToast(login.getString(R.string.login_account_not_exit)));
            assertFalse(login.isFinishing());

            signIn(login, "dave", "harbour-7");
            MediaTestUtil.waitFor(login::isFinishing);
            main.findViewById(R.id.mainmenu_login).performClick();
            MyAccountActivity mine = follow(main, MyAccountActivity.class);
            assertEquals("dave", ((TextView) mine.findViewById(R.id.nickname)).getText().toString());
            mine.findViewById(R.id.logout_layout).performClick();
            Screens.shownText(mine.getString(R.string.logout_confirm)).performClick();
            assertTrue(mine.isFinishing());
            main.findViewById(R.id.mainmenu_login).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            cloud.stop();
            accounts.stop();
        }
    }

    @Test
    public void theOldHomeMonitorListsTheBoxesTheSignedInAccountWasGranted() throws Exception {
        AccountStubServer accounts = accounts();
        SafehomeStubServer manager = new SafehomeStubServer("127.0.0.1", SafehomeStubServer.DEFAULT_PORT)
                .accountService(accounts.url()).start();
        MtopStubServer cloud = cloud(accounts);
        try {
            System.setProperty("tvhelper.safehome.host", "127.0.0.1");
            // the system binds the account service when asked to
            Application app = RuntimeEnvironment.getApplication();
            Intent account = new Intent().setClassName(app, AccountService.class.getName());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(account,
                    account.getComponent(), Robolectric.setupService(AccountService.class).onBind(account));
            upnpServiceBindable();
            wifiOn();
            MonitorDevListTest.boxGrants("kp-carol", "yunos");

            // the main page's home monitor entry, its guide on a first visit, then the list, which
            // asks to sign in first; back from signing in, it lists the account's boxes
            MainPageActivity main = open(MainPageActivity.class, new Intent());
            main.findViewById(R.id.mainmenu_control).performClick();
            MonitorWelcomeActivity welcome = follow(main, MonitorWelcomeActivity.class);
            MonitorBeginerGuideActivity guide = follow(welcome, MonitorBeginerGuideActivity.class);
            guide.findViewById(R.id.startsafehome).performClick();
            MonitorHomeActivity home = follow(guide, MonitorHomeActivity.class);
            LoginActivity login = follow(home, LoginActivity.class);
            signIn(login, "carol", "walnut-42");
            MediaTestUtil.waitFor(login::isFinishing);
            ShadowLooper engine = shadowOf(MonitorController.getInstance().getHandlerLooper().getLooper());
            engine.pause();
            mCtrls.get(mCtrls.size() - 2).pause().resume(); // the list is in front again
            ListView boxes = home.findViewById(R.id.ListMonitor);
            // the boxes arrive on the engine's thread; the list shown changes on the main thread only
            idle();
            engine.idle();
            assertEquals(0, boxes.getAdapter().getCount());
            engine.unPause();
            MediaTestUtil.waitFor(() -> View.VISIBLE == boxes.getVisibility());
            assertEquals(1, boxes.getAdapter().getCount());
            View box = boxes.getAdapter().getView(0, null, boxes);
            assertEquals("Living room", ((TextView) box.findViewById(R.id.ItemMonitorName)).getText().toString());

            // the list takes the push link's status from the app only
            MonitorController.getInstance().setCmnsLinkStat(false);
            otherApp().sendBroadcast(new Intent("com.yunos.cmns.ConnectStatus").putExtra("status", 0));
            idle();
            assertFalse(MonitorController.getInstance().cmnsLinkOk());
            app.sendBroadcast(new Intent("com.yunos.cmns.ConnectStatus").putExtra("status", 0));
            idle();
            assertTrue(MonitorController.getInstance().cmnsLinkOk());
        } finally {
            manager.stop();
            cloud.stop();
            accounts.stop();
            System.clearProperty("tvhelper.safehome.host");
        }
    }

    @Test
    public void signedInTheOldEngineHoldsTheAccountsCloudSessionAndTheMainPageMarksTracedProgramUpdates() throws Exception {
        AccountStubServer accounts = accounts();
        MtopStubServer cloud = cloud(accounts);
        try {
            upnpServiceBindable();
            wifiOn();
            MainPageActivity main = open(MainPageActivity.class, new Intent());
            View mark = main.findViewById(R.id.hot_media_update_layout);
            // carol's traced programs have new episodes: the hot media entry is marked
            main.findViewById(R.id.mainmenu_login).performClick();
            signIn(follow(main, LoginActivity.class), "carol", "walnut-42");
            MediaTestUtil.waitFor(() -> mCtrls.get(1).get().isFinishing());
            assertEquals("carol", cloud.sessionAccount(TokenManager.getToken().mtopSid));
            mCtrls.get(0).pause().resume();
            MediaTestUtil.waitFor(() -> View.VISIBLE == mark.getVisibility());

            // signed out and in as dave, whose traced programs have none
            main.findViewById(R.id.mainmenu_login).performClick();
            MyAccountActivity mine = follow(main, MyAccountActivity.class);
            mine.findViewById(R.id.logout_layout).performClick();
            Screens.shownText(mine.getString(R.string.logout_confirm)).performClick();
            mCtrls.get(0).pause().resume();
            main.findViewById(R.id.mainmenu_login).performClick();
            signIn(follow(main, LoginActivity.class), "dave", "harbour-7");
            MediaTestUtil.waitFor(() -> mCtrls.get(3).get().isFinishing());
            assertEquals("dave", cloud.sessionAccount(TokenManager.getToken().mtopSid));
            mCtrls.get(0).pause().resume();
            idle();
            assertEquals(View.INVISIBLE, mark.getVisibility());
        } finally {
            cloud.stop();
            accounts.stop();
        }
    }

    /** The account stand-in, where the program's account calls go. */
    public static AccountStubServer accounts() throws Exception {
        AccountStubServer accounts = AccountStubServer.start(0);
        System.setProperty("tvhelper.account.url", accounts.url());
        return accounts;
    }

    /** The cloud stand-in, where the old engine's cloud calls go; the account stand-in tells it whose an SSO token is. */
    public static MtopStubServer cloud(AccountStubServer accounts) throws Exception {
        MtopStubServer cloud = MtopStubServer.start(0).accountService(accounts.url());
        System.setProperty("tvhelper.mtop.url", cloud.api3Url());
        return cloud;
    }

    /** The user signs in on the sign-in page: account, password, the terms agreed, "Sign in". */
    public static void signIn(Activity page, String account, String password) {
        // the app may read the phone's id, which the sign-in sends
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((TextView) page.findViewById(R.id.txt_username)).setText(account);
        ((TextView) page.findViewById(R.id.txt_password)).setText(password);
        ((CheckBox) page.findViewById(R.id.agree_service_checkbox)).setChecked(true);
        page.findViewById(R.id.login_layout_button).performClick();
    }

    /**
     * Each key {id, label, code} of the pad lies within the phone's screen, shows its label in its middle and, tapped,
     * presses its key; a key of no code closes the pad.
     */
    private static void lettersAndKeys(Activity pad, Object[][] keys) {
        for (Object[] key : keys) {
            View v = pad.findViewById((int) key[0]);
            String name = v.getResources().getResourceEntryName((int) key[0]);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(name + " off screen", at[0] >= 0 && at[0] + v.getWidth() <= v.getRootView().getWidth()
                    && at[1] + v.getHeight() <= v.getRootView().getHeight());
            TextView letter = Screens.withText((View) v.getParent(), String.valueOf(key[1]));
            assertNotNull(name + " has no letter", letter);
            int[] mid = new int[2];
            letter.getLocationInWindow(mid);
            assertTrue(name + "'s letter is off its middle", Math.abs(mid[0] + letter.getWidth() / 2 - at[0] - v.getWidth() / 2) <= 1
                    && Math.abs(mid[1] + letter.getHeight() / 2 - at[1] - v.getHeight() / 2) <= 1);
            ShadowInputBoostClient.SENT.clear();
            tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
            if (key.length < 3) {
                assertTrue(name + " leaves the pad open", pad.isFinishing());
            } else {
                waitSent("263:[1," + key[2] + ",0,0,1]");
            }
        }
    }

    /** A finger goes down on the screen at (x, y) of view v; the window hands it on as the system does. */
    private static void touch(View v, float x, float y, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        screen(v, now, now, action, x, y);
        idle();
    }

    /** A quick tap at (x, y) of view v. */
    private static void tap(View v, float x, float y) {
        long down = android.os.SystemClock.uptimeMillis();
        screen(v, down, down, MotionEvent.ACTION_DOWN, x, y);
        screen(v, down, down + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void screen(View v, long down, long at, int action, float x, float y) {
        int[] pos = new int[2];
        v.getLocationInWindow(pos);
        MotionEvent e = MotionEvent.obtain(down, at, action, pos[0] + x, pos[1] + y, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** The user leaves the screen: it finishes and goes away. */
    private void back(Activity act) {
        for (ActivityController<? extends Activity> ctrl : mCtrls) {
            if (ctrl.get() == act) {
                act.finish();
                ctrl.pause().stop().destroy();
            }
        }
        idle();
    }

    private static void waitSent(String what) {
        MediaTestUtil.waitFor(() -> ShadowInputBoostClient.SENT.contains(what));
    }

    /** A file of the phone's storage that the media store lists. */
    private void addMedia(ContentResolver cr, Uri uri, String name, String title, String mime) throws Exception {
        File f = mTmp.newFile(name);
        Files.write(f.toPath(), new byte[20000]);
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("_display_name", name);
        v.put("title", title);
        v.put("mime_type", mime);
        v.put("_size", f.length());
        v.put("duration", 60000);
        v.put("date_modified", 1);
        if (uri.toString().contains("images")) {
            v.put("bucket_id", f.getParent().hashCode());
            v.put("bucket_display_name", f.getParentFile().getName());
        } else if (uri.toString().contains("audio")) {
            v.put("artist", "Band");
            v.put("is_music", 1);
            // the phone's player reads the song as one minute long
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(f.getPath())),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        cr.insert(uri, v);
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

    /** The system tells the app the storage is mounted; the app's storage listener is one per process. */
    private static void mountStorage() {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter mounted = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mounted.addDataScheme("file");
        app.registerReceiver(ReflectionHelpers.<BroadcastReceiver>getField(ListenSDCardState.getListenSDCardState(app), "mReceiver"), mounted);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
    }

    /** Another installed app, to send broadcasts from. */
    private static Context otherApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        return RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
