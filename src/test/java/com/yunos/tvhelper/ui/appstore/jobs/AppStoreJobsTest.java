/*
 * Drives the app store's screens end to end under Robolectric, against a local MtopStubServer and,
 * in the TV tests, a TvStandin. Each test opens a PcenterActivity as the caller and asks UiApiBu
 * or a pcenter button to open a store screen. It then follows the started intent with StoreScreens
 * and polls with waitFor until the asynchronous answers fill the views. setUp starts the server
 * and sets the mtop.server.url property before LegoApp.init2 runs, then reports Wi-Fi. tearDown
 * destroys the screens, drops any TV link, and only then stops the TvStandin and the server and
 * clears the property.
 */
package com.yunos.tvhelper.ui.appstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_search;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.ui.appstore.activity.AppstoreActivity;
import com.yunos.tvhelper.ui.appstore.activity.LocalAppActivity;
import com.yunos.tvhelper.ui.appstore.activity.MyAppsActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SearchActivity;

import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app store's jobs through its screens: home tabs and a category's apps from the cloud
 * stand-in, an app's detail with install on the TV (and with no TV), app search, my apps (the TV
 * stand-in's apps, opened and uninstalled) and local apps (the phone's apk files).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreJobsTest {
    /**
     * Loopback host used both to bind the TvStandin and to connect to it, so the phone side
     * reaches the TV running in the same JVM.
     */
    private static final String TV_HOST = "127.0.0.1";

    /**
     * Records every activity a test opens so tearDown can destroy them all, including ones opened
     * through follow.
     */
    private final StoreScreens mScreens = new StoreScreens();
    private MtopStubServer mServer;
    /**
     * Stays null unless a test calls connectTv; tearDown uses that to decide whether there is a TV
     * link to drop and a TvStandin to stop.
     */
    private TvStandin mTv;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; url() then reports the one it got.
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
        StoreScreens.wifiOn();
    }

    @After
    public void tearDown() throws Exception {
        // The finally block stops the TvStandin and the server even if finishing screens or
        // disconnecting throws, so a failed test leaves no bound port or leftover property for the
        // next one.
        try {
            mScreens.finish();
            if (null != mTv) {
                // Disconnects while the TvStandin still runs, and idles so the main-looper tasks
                // the disconnect posts run before the TV side goes away.
                IdcApiBu.api().idcComm().disconnectIf();
                StoreScreens.idle();
            }
        } finally {
            if (null != mTv) {
                mTv.stop();
            }
            mServer.stop();
            System.clearProperty("mtop.server.url");
        }
    }

    /**
     * Starts a TvStandin on its comm and detect ports, then logs in over the comm port with a
     * normal login. It blocks until RpmApiBu reports the TV's app store module available, which
     * install and list calls on the TV rely on.
     */
    private void connectTv() throws Exception {
        mTv = new TvStandin(TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        IdcApiBu.api().idcComm().connect(TV_HOST, TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        StoreScreens.waitFor("the TV's app store module", () -> RpmApiBu.api().isRpmAvailable());
    }

    /**
     * Sends a fresh app-list request to the TV and returns its package names in list order. The
     * one-element array lets the callback store the response, since a lambda cannot assign a
     * local, and waitFor polls until it is set.
     */
    private static List<String> tvPackages() {
        final IdcPacket_GetListResponse[] resp = {null};
        RpmApiBu.api().rpm().doGetAppList(20, r -> resp[0] = r);
        StoreScreens.waitFor("the TV's app list", () -> null != resp[0]);
        List<String> pkgs = new ArrayList<>();
        for (AppInfo info : resp[0].appList) {
            pkgs.add(info.packageName);
        }
        return pkgs;
    }

    /**
     * Waits until the latest toast's text equals the string resource res, resolved through
     * activity; an earlier toast with the same text does not count once another toast has replaced
     * it.
     */
    private static void waitToast(Activity activity, int res) {
        String text = activity.getString(res);
        StoreScreens.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the store as the program does: the caller asks UiApiBu to open the app store, and the
     * intent that call starts is opened as an AppstoreActivity.
     */
    private AppstoreActivity openStore() {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.appstore().open(caller);
        return mScreens.follow(caller, AppstoreActivity.class);
    }

    @Test
    public void homeTabsAndACategoryFillFromTheCloudAndAnAppOpensItsDetail() {
        AppstoreActivity store = openStore();
        ViewPager pager = store.findViewById(R.id.view_pager);
        // Tabs come from the server asynchronously, so this waits for an adapter with more than
        // one page before reading the first title.
        StoreScreens.waitFor("the category tabs", () -> null != pager.getAdapter() && pager.getAdapter().getCount() > 1);
        assertEquals("Video", pager.getAdapter().getPageTitle(0).toString());

        RecyclerView list = store.findViewById(R.id.category_recycleview);
        // The Video category has exactly three apps in the server's data; texts gathers every
        // shown label in the list, so names may hold more than app names.
        StoreScreens.waitFor("the Video apps", () -> null != list.getAdapter() && 3 == list.getAdapter().getItemCount());
        List<String> names = StoreScreens.texts(list);
        assertTrue(names.toString(), names.contains("Film Box") && names.contains("Live TV"));

        // item lays the list out first, since a RecyclerView that was never laid out has no view
        // holders to click.
        StoreScreens.item(list, 0).performClick();
        AppDetailActivity detail = mScreens.follow(store, AppDetailActivity.class);
        // The detail loads on its own request, so this waits until its list shows names.get(0),
        // the first text of the list, taken as the clicked app's name.
        StoreScreens.waitFor("the app's detail",
                () -> StoreScreens.texts(detail.findViewById(R.id.app_detail_recycle_view)).contains(names.get(0)));

        // no TV connected: the install button says so and opens the TV picker
        detail.findViewById(R.id.app_detail_tv).performClick();
        assertEquals(detail.getString(R.string.tv_not_connect), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity hands over and removes the intent the detail started; null here
        // means no TV picker was opened.
        assertNotNull("no TV picker", shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aKeywordFindsAppsAndAnEmptyOneIsRefused() {
        AppstoreActivity store = openStore();
        StoreScreens.clickTitleElem(store, TitleElem_search.class);
        SearchActivity search = mScreens.follow(store, SearchActivity.class);

        // With the input still empty, a click must only show the empty-keyword toast.
        search.findViewById(com.yunos.tvhelper.ui.trunk.R.id.search_btn).performClick();
        assertEquals(search.getString(com.yunos.tvhelper.ui.trunk.R.string.search_empty_keyword),
                ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(com.yunos.tvhelper.ui.trunk.R.id.search_input)).setText("Film");
        search.findViewById(com.yunos.tvhelper.ui.trunk.R.id.search_btn).performClick();
        // Results come back asynchronously; "Film" matches Film Box in the server's data.
        StoreScreens.waitFor("the found app", () -> StoreScreens.texts(
                search.findViewById(com.yunos.tvhelper.ui.trunk.R.id.search_result_categories)).contains("Film Box"));
    }

    @Test
    public void theDetailInstallsOnTheTvAndShowsTheTvsAnswer() throws Exception {
        // The TV is connected before the detail opens, so the install button has a TV to talk to.
        connectTv();
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        // openDetail takes a package name, so the detail loads com.example.app02 directly; its
        // name, Cartoon Time, shows the detail has loaded.
        UiApiBu.appstore().openDetail(caller, "com.example.app02");
        AppDetailActivity detail = mScreens.follow(caller, AppDetailActivity.class);
        StoreScreens.waitFor("the install button",
                () -> StoreScreens.texts(detail.findViewById(R.id.app_detail_recycle_view)).contains("Cartoon Time"));

        detail.findViewById(R.id.app_detail_tv).performClick();
        // Each poll sends a new app-list request to the TV until the package shows up there.
        StoreScreens.waitFor("the TV installs it", () -> tvPackages().contains("com.example.app02"));

        // the TV's store reports the install's course until installed: the button then opens the app on the TV
        TextView action = detail.findViewById(R.id.app_detail_tv_text);
        // The label follows the TV's progress reports and ends on the open-app text.
        StoreScreens.waitFor("the installed state", () -> detail.getString(R.string.tv_open_app).equals(action.getText().toString()));
    }

    @Test
    public void myAppsListsTheTvsAppsAndOpensAndUninstallsThem() throws Exception {
        connectTv();
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        // My apps is reached through the pcenter screen's own entry, not through UiApiBu.
        caller.findViewById(com.yunos.tvhelper.ui.trunk.R.id.pcenter_myapps).performClick();
        MyAppsActivity myApps = mScreens.follow(caller, MyAppsActivity.class);
        RecyclerView list = myApps.findViewById(R.id.myapps_body);
        // The TV's list is read first, so the expected item count is what the TV holds when the
        // screen loads.
        List<String> onTv = tvPackages();
        StoreScreens.waitFor("the TV's apps",
                () -> null != list.getAdapter() && onTv.size() == list.getAdapter().getItemCount());
        String first = ((android.widget.TextView) StoreScreens.item(list, 0).findViewById(R.id.my_app_name)).getText().toString();
        assertTrue(first, onTv.contains(first));

        // In the list's first mode, the operation button opens the app on the TV.
        StoreScreens.item(list, 0).findViewById(R.id.my_app_operation).performClick();
        waitToast(myApps, R.string.my_app_open_success);

        // After the title bar's image button is clicked, the same operation button asks before
        // uninstalling. idle lets the dialog show, and withText finds its OK button in any window.
        StoreScreens.clickTitleElem(myApps, TitleElem_imgbtn.class);
        StoreScreens.item(list, 0).findViewById(R.id.my_app_operation).performClick();
        StoreScreens.idle();
        StoreScreens.withText(myApps.getString(R.string.ok)).performClick();
        waitToast(myApps, R.string.my_app_uninstall_success);
        // Checks the TV's own list, not the screen, so the uninstall really reached the TV.
        assertFalse(tvPackages().contains(first));
    }

    /** The phone's media store: the apk files it holds. */
    public static class ApkFiles extends ContentProvider {
        /**
         * Static, so it outlives a test; the test clears it before adding files.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < PATHS.size(); i++) {
                c.addRow(new Object[] {i + 1, PATHS.get(i), 1024, 0});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Makes an apk file appear on the phone. The package manager shadow is told that parsing path
     * yields package pkg with label pkg, and the path goes into the ApkFiles list that the media
     * store query returns.
     */
    private static void apkOnPhone(String path, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(path, info);
        ApkFiles.PATHS.add(path);
    }

    @Test
    public void localAppsListThePhonesApkFiles() {
        // PATHS is static and keeps entries from earlier tests in the same JVM.
        ApkFiles.PATHS.clear();
        // Routes the content resolver's media store queries to a new ApkFiles.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ApkFiles());
        apkOnPhone("/sdcard/Download/math.apk", "com.example.app03");
        apkOnPhone("/sdcard/Download/songs.apk", "com.example.app09");
        // Granted before the screen opens, so reading the media store is permitted when the screen
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.appstore().openLocalAppMgr(caller);
        LocalAppActivity local = mScreens.follow(caller, LocalAppActivity.class);
        RecyclerView list = local.findViewById(R.id.local_app_recyclerview);
        StoreScreens.waitFor("the phone's apps", () -> null != list.getAdapter() && 2 == list.getAdapter().getItemCount());
        List<String> names = StoreScreens.texts(list);
        // The expected texts are the label set by apkOnPhone (the package name) plus .apk, not the
        // files' own names such as math.apk.
        assertTrue(names.toString(), names.contains("com.example.app03.apk") && names.contains("com.example.app09.apk"));
    }
}
