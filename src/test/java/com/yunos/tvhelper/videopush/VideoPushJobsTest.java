/*
 * Each test starts a TvStandin listening on loopback plus the rig's Wi-Fi and UPnP service, then
 * opens the video-push screens through start, which keeps every controller in mStarted. Tests
 * drive the page's WindVane bridge with bridge and read the JavaScript the page evaluates in
 * reply. Tests that need the TV call linkedPage, which gives the phone a Wi-Fi address so the TV
 * can be found, and tvReceived checks what reached the TV. Teardown closes screens newest first,
 * stops the TV, clears the properties, signs out and waits for the link to drop.
 */
package com.yunos.tvhelper.videopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.yunos.tvhelper.appstore.OldStoreRig.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.taobao.windvane.webview.WVWebView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.activitys.OldProgramStartTest;
import com.yunos.tvhelper.activitys.ShadowInputBoostClient;
import com.yunos.tvhelper.appstore.OldStoreRig;
import com.yunos.tvhelper.login.LoginActivity;
import com.yunos.tvhelper.tvstandin.TvStandin;

import accountserver.AccountStubServer;
import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.standin.RendererStandin;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The video-push page of the old program (its old engine finds the TV over UPnP and links to it):
 * the page and its product pages load their addresses; a push from the page's "MovieRequest"
 * bridge starts the player on the TV (installing it from the TV's store first when the TV lacks it)
 * and hands it the media, and the page's now-bar shows what the player reports; with no TV the
 * device list opens; its cloud requests ask to sign in first, and once signed in get the cloud's
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TVHelperApplication.class, shadows = ShadowInputBoostClient.class)
public class VideoPushJobsTest {
    /**
     * Push parameters: the player module, its service action and the required version 2100300000,
     * with one video of program p42; the tests look for p42 and the title in what reaches the TV
     * and the now-bar.
     */
    private static final String PUSH = "{\"params\":{\"versionCode\":2100300000,\"module\":\"" + MovieConstants.GPLAYER_PACKAGE_NAME
            + "\",\"service\":\"" + MovieConstants.GPLAYER_SERVICE_ACTION_NAME + "\",\"info\":{\"programId\":\"p42\",\"resolution\":2,"
            + "\"videoInfo\":[{\"title\":\"Mountain Road\",\"fileId\":\"f7\",\"sequenceId\":\"1\"}]}}}";

    private TvStandin mTv;
    /**
     * Controllers of every screen started, in order; teardown walks the list backwards, and
     * answered reads the page at index 0.
     */
    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        OldStoreRig.wifiAndUpnpService();
        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
    }

    @After
    public void tearDown() {
        // Newest first, so a screen opened from another closes before its opener; finish comes
        // before pause, stop and destroy to end each screen the usual way.
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            mStarted.get(i).get().finish();
            mStarted.get(i).pause().stop().destroy();
        }
        mTv.stop();
        System.clearProperty(RendererStandin.HOST_PROP);
        System.clearProperty("tvhelper.account.url");
        System.clearProperty("tvhelper.mtop.url");
        // Signing out keeps a sign-in made in one test from carrying into the next.
        TokenManager.logout(RuntimeEnvironment.getApplication());
        // the link drops while the program still runs (its teardown frees the app store's helpers first)
        waitFor("the link down", () -> null == DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice());
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, and visible attaches the window so views can be
        // found and clicked.
        ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent);
        mStarted.add(ctrl);
        return ctrl.setup().visible().get();
    }

    /** The phone's Wi-Fi gets its address: the old engine searches the network for the TV. */
    private static void wifiAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SSID is written in quotes, the form WifiInfo reports it in.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("\"home\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The connectivity broadcast tells listeners that the network changed, after the
        // connection info is already in place.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Calls action on the page's MovieRequest bridge with callback id 1, runs the main-thread
     * work, and returns the last JavaScript the page evaluated, which carries the answer.
     */
    private static String bridge(WVWebView page, String action, String params) {
        page.dispatchCall("MovieRequest", action, params, "1");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private boolean tvReceived(String text) {
        // True when any packet the TV took in holds the text, so the order of packets does not
        // matter.
        for (String packet : mTv.receivedText()) {
            if (packet.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageAndProductPagesLoadTheirAddresses() throws Exception {
        final PresentationActivity page = start(PresentationActivity.class, null);
        final WVWebView web = (WVWebView) page.findViewById(R.id.movie_serial_present_webview);
        // The page loads its address after it starts, so the address is polled rather than checked
        // at once.
        waitFor("the movie page", () -> "http://movies.example/market/tv_movie.php#type=recommend"
                .equals(shadowOf(web).getLastLoadedUrl()));

        // the page asks for a product's detail
        bridge(web, MovieConstants.NATVIVE_PROXY, "{\"method\":\"" + MovieConstants.TVHELPER_ACTION_SHOW_PRODUCT_DETAIL
                + "\",\"params\":{\"url\":\"http://shop.example/item?id=42\"}}");
        // The detail request only records an intent for ProductDetailActivity, so the test starts
        // that screen itself from the intent.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        ProductDetailActivity product = start(ProductDetailActivity.class, opened);
        WebView view = (WebView) product.findViewById(R.id.movie_product_view);
        // The product address gets the TTID suffix appended directly to it.
        assertEquals("http://shop.example/item?id=42" + MovieConstants.TVHELPER_TAOBAO_TTID, shadowOf(view).getLastLoadedUrl());
        product.findViewById(R.id.web_close).performClick();
        assertTrue(product.isFinishing());

        // the WindVane product page (nothing in the tree opens it) takes the same extra
        Intent wv = new Intent(page, WVProductDetailActivity.class).putExtra(MovieConstants.MOVIE_PRODUCT_URL, "http://shop.example/item?id=7");
        WVProductDetailActivity wvProduct = start(WVProductDetailActivity.class, wv);
        WebView wvView = (WebView) wvProduct.findViewById(R.id.movie_product_view_wm);
        assertEquals("http://shop.example/item?id=7" + MovieConstants.TVHELPER_TAOBAO_TTID, shadowOf(wvView).getLastLoadedUrl());

        // the now-bar opens the page of the movie playing on the TV
        PresentationActivity.open(page, "p42");
        // open leaves an intent for program p42, which is started as a new page that must load the
        // detail address.
        PresentationActivity detail = start(PresentationActivity.class, shadowOf(page).getNextStartedActivity());
        final WebView detailWeb = (WebView) detail.findViewById(R.id.movie_serial_present_webview);
        waitFor("the movie's page", () -> "http://movies.example/market/tv_movie_detail.php?id=p42"
                .equals(shadowOf(detailWeb).getLastLoadedUrl()));
    }

    /** The page, once the TV (with a store that can install players) is linked. */
    private PresentationActivity linkedPage() throws Exception {
        // The store is installed at the version that can install players, the same value
        // linkedPage waits to see the page read.
        mTv.installPackage(MovieConstants.APPSTORE_PACKAGE_NAME, MovieConstants.APPSTORE_SUPPORT_GPLAYER_VERSION);
        // HOST_PROP points the renderer at loopback, where the TvStandin listens.
        System.setProperty(RendererStandin.HOST_PROP, "127.0.0.1");
        final PresentationActivity page = start(PresentationActivity.class, null);

        wifiAddress();
        // the page asks the TV's app store for its version once the TV is linked
        final Field version = PresentationActivity.class.getDeclaredField("mAppStoreVersion");
        version.setAccessible(true);
        waitFor("the TV linked", () -> null != DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice()
                && MovieConstants.APPSTORE_SUPPORT_GPLAYER_VERSION == intOf(version, page));
        return page;
    }

    private static int intOf(Field field, Object obj) {
        try {
            return field.getInt(obj);
        } catch (IllegalAccessException e) {
            // An access failure ends the test as an assertion error instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pushFromThePageStartsThePlayerOnTheTvAndHandsItTheMedia() throws Exception {
        // The player is already on the TV at the version PUSH asks for.
        mTv.installPlayer(MovieConstants.GPLAYER_PACKAGE_NAME, 2100300000, MovieConstants.GPLAYER_SERVICE_ACTION_NAME);
        final PresentationActivity page = linkedPage();
        final WVWebView web = (WVWebView) page.findViewById(R.id.movie_serial_present_webview);

        // The immediate answer must carry result 1, with escaped quotes because the JSON is nested
        // inside a JavaScript string.
        assertTrue(bridge(web, MovieConstants.GPLAYER_PROXY, PUSH).contains("\\\"result\\\":1"));
        // The TV must first receive the start of the player service, and then the setMedia message
        // with the program id.
        waitFor("the player started on the TV", () -> tvReceived("\"action\":\"" + MovieConstants.GPLAYER_SERVICE_ACTION_NAME));
        waitFor("the media at the player", () -> tvReceived("\"messageType\":\"setMedia\"") && tvReceived("p42"));
        // the player's answer goes back to the page
        waitFor("the page told", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("onRemotePlayer("));
        // the player reports what it plays: the page's now-bar shows it
        waitFor("the now-bar", () -> "Mountain Road".equals(((TextView) page.findViewById(R.id.nowbar_video_name)).getText().toString()));
    }

    @Test
    public void pushOfAPlayerTheTvLacksInstallsItFromTheTvsStoreAndThenPlays() throws Exception {
        // offerPlayer gives the TV's store the player to install, while the player itself is not
        // yet on the TV.
        mTv.offerPlayer(MovieConstants.GPLAYER_PACKAGE_NAME, MovieConstants.GPLAYER_SERVICE_ACTION_NAME);
        final PresentationActivity page = linkedPage();
        final WVWebView web = (WVWebView) page.findViewById(R.id.movie_serial_present_webview);

        assertTrue(bridge(web, MovieConstants.GPLAYER_PROXY, PUSH).contains("\\\"result\\\":1"));
        // the page asks the TV's store for the player in the version it needs; once installed it starts it
        waitFor("the install", () -> tvReceived("\"versionNeeded\":2100300000"));
        waitFor("the player started on the TV", () -> tvReceived("\"action\":\"" + MovieConstants.GPLAYER_SERVICE_ACTION_NAME));
        waitFor("the media at the player", () -> tvReceived("\"messageType\":\"setMedia\"") && tvReceived("p42"));
    }

    @Test
    public void pushWithNoTvOpensTheDeviceList() throws Exception {
        PresentationActivity page = start(PresentationActivity.class, null);
        WVWebView web = (WVWebView) page.findViewById(R.id.movie_serial_present_webview);

        // linkedPage is not called, so no TV is linked and the push opens the device selector.
        bridge(web, MovieConstants.GPLAYER_PROXY, PUSH);

        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(list);
        assertTrue(list.isShowing());
        ListView devs = (ListView) list.getContentView().findViewById(R.id.devselector_list);
        // With no TV found, the selector list has no entries.
        assertEquals(0, devs.getAdapter().getCount());
    }

    @Test
    public void pageKeepsItsCacheOnThePhoneInsideTheAppFolderOnly() throws Exception {
        PresentationActivity page = start(PresentationActivity.class, null);
        WVWebView web = (WVWebView) page.findViewById(R.id.movie_serial_present_webview);
        String save = "{\"method\":\"" + MovieConstants.TVHELPER_ACTION_SAVE_CACHE_CONTENT + "\",\"params\":{\"path\":\"%s\",\"content\":\"tabs:3\"}}";
        String get = "{\"method\":\"" + MovieConstants.TVHELPER_ACTION_GET_CACHE_CONTENT + "\",\"params\":{\"path\":\"%s\"}}";

        // Saving movie/home.json and then reading it back returns the stored content tabs:3.
        assertTrue(bridge(web, MovieConstants.NATVIVE_PROXY, String.format(save, "movie/home.json")).contains("\\\"result\\\":1"));
        assertTrue(bridge(web, MovieConstants.NATVIVE_PROXY, String.format(get, "movie/home.json")).contains("tabs:3"));
        // a path that leaves the app's folder is refused
        assertTrue(bridge(web, MovieConstants.NATVIVE_PROXY, String.format(save, "../../escape.json")).contains("\\\"result\\\":0"));
    }

    @Test
    public void cloudRequestAsksToSignInFirstAndOnceSignedInGoesToTheCloud() throws Exception {
        // Stub account and cloud servers come from OldProgramStartTest, with the cloud built on
        // the account server; both are stopped in finally.
        AccountStubServer accounts = OldProgramStartTest.accounts();
        MtopStubServer cloud = OldProgramStartTest.cloud(accounts);
        try {
            PresentationActivity page = start(PresentationActivity.class, null);
            WVWebView web = (WVWebView) page.findViewById(R.id.movie_serial_present_webview);
            String request = "{\"method\":\"" + MovieConstants.MTOP_ADD_UPDATE_LOG + "\",\"params\":{}}";

            // The first request is made while signed out, so the page shows the sign-in prompt.
            bridge(web, MovieConstants.SERVER_PROXY, request);

            PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(prompt.isShowing());
            prompt.getContentView().findViewById(R.id.tv_goto_login_top).performClick();
            Intent login = shadowOf(page).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            LoginActivity signIn = start(LoginActivity.class, login);
            // Signs in on the login screen; the wait for it to finish marks the sign-in as done.
            OldProgramStartTest.signIn(signIn, "dave", "harbour-7");
            waitFor("signed in", signIn::isFinishing);

            // signed in, requests go out through the old engine's cloud client and the page hears the
            // cloud's answers: the play log it stores for the account, that account's play logs, and
            // the refusal of an API it doesn't know
            bridge(web, MovieConstants.SERVER_PROXY, "{\"method\":\"" + MovieConstants.MTOP_ADD_UPDATE_LOG
                    + "\",\"params\":{\"programId\":\"p42\",\"lastPlaySequence\":3}}");
            // answered checks for the success callback to id 1, holding the cloud's SUCCESS code
            // and the nested result.
            waitFor("the log stored", () -> answered("SUCCESS::", "\\\"result\\\":1"));
            bridge(web, MovieConstants.SERVER_PROXY, "{\"method\":\"mtop.yunos.alitvvideo.ta.getUserPlayLog\",\"params\":{}}");
            waitFor("the account's logs", () -> answered("SUCCESS::", "\\\"lastPlaySequence\\\":3", "p42"));
            bridge(web, MovieConstants.SERVER_PROXY, "{\"method\":\"mtop.yunos.alitvvideo.ta.noSuchApi\",\"params\":{}}");
            // An unknown API still gets a success callback on the page, which carries the cloud's
            // FAIL_SYS_API_NOT_FOUND code.
            waitFor("the refusal", () -> answered("FAIL_SYS_API_NOT_FOUND::"));
        } finally {
            cloud.stop();
            accounts.stop();
        }
    }

    /** The page's last bridge call was answered with success, holding all these texts. */
    private boolean answered(String... texts) {
        // The page is mStarted's first controller, the PresentationActivity that each calling test
        // starts first.
        String js = String.valueOf(shadowOf((WebView) mStarted.get(0).get().findViewById(R.id.movie_serial_present_webview))
                .getLastEvaluatedJavascript());
        // The reply must go to callback id 1 with success true, and every text must also appear;
        // the checks are combined with &=.
        boolean all = js.startsWith("window.WindVane&&window.WindVane.onResult(\"1\",true");
        for (String text : texts) {
            all &= js.contains(text);
        }
        return all;
    }

    @Test
    public void pageWithNoNetworkShowsTheNoticeAndLoadsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the page sees no connection from its start.
        shadowOf(cm).setActiveNetworkInfo(null);
        final PresentationActivity page = start(PresentationActivity.class, null);

        // mNetworkInfo is read directly as a field of the page.
        waitFor("the notice", () -> page.mNetworkInfo.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.present_loading_view).getVisibility());
        // The page never loaded a URL, so the last loaded address is null.
        assertNull(shadowOf((WebView) page.findViewById(R.id.movie_serial_present_webview)).getLastLoadedUrl());
    }
}
