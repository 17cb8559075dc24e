/*
 * Robolectric tests that drive the old game store screens against MtopStubServer, found through
 * mtop.server.url, and OldStoreRig, which supplies AsStubServer and, once connectTv runs, a
 * TvStandin. Screens are opened through the rig, either from built intents or by following the
 * intent a click started, and tests wait until the expected texts are shown, since the data
 * arrives from local servers while waitFor runs the main looper. tearDown stops the rig first and,
 * in finally, the cloud server and its property, so a failure while closing screens still cleans
 * those up. Helpers find views by class and shown text and wait for toasts.
 */
package com.yunos.tvhelper.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.yunos.tvhelper.R;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.activitys.MainPageActivity;
import com.yunos.tvhelper.activitys.ShadowInputBoostClient;
import com.yunos.tvhelper.appstore.OldStoreRig;
import com.yunos.tvhelper.gamestore.activity.GameStoreActivity;
import com.yunos.tvhelper.gamestore.activity.GameStoreCategoryDetailActivity;
import com.yunos.tvhelper.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.gamestore.activity.GameStoreH5Activity;
import com.yunos.tvhelper.gamestore.view.GameStoreCategoryGameListItemView;
import com.yunos.tvhelper.gamestore.view.GameStoreCategoryItemView;
import com.yunos.tvhelper.ui.appstore.jobs.StoreScreens;

import it.sephiroth.android.library.widget.HListView;

import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The old program's game store screens: the home page's recommendations, the categories, a
 * category's games and a game's detail fill from the cloud stand-in, my games from the TV's apps
 * and the store's app info; the detail installs the game on the TV stand-in over the old engine's
 * link; the H5 page loads its address; no TV and a failed request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TVHelperApplication.class, shadows = ShadowInputBoostClient.class)
public class OldGameStoreJobsTest {
    private final OldStoreRig mRig = new OldStoreRig();
    private MtopStubServer mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = MtopStubServer.start(0);
        // Set before the rig starts and before any screen opens, so every request goes to this
        // server.
        System.setProperty("mtop.server.url", mCloud.url());
        mRig.start();
    }

    @After
    public void tearDown() {
        try {
            mRig.stop();
        } finally {
            mCloud.stop();
            System.clearProperty("mtop.server.url");
        }
    }

    private static void waitTexts(String what, Activity screen, String... texts) {
        // The decor view covers the whole window, toolbars and tabs included.
        View root = screen.getWindow().getDecorView();
        try {
            OldStoreRig.waitFor(what, () -> {
                // Laid out on each poll, so a list that gained data since the last round makes its
                // item views before its texts are read; on timeout the message adds the texts that
                // were shown.
                OldStoreRig.layout(root);
                return StoreScreens.texts(root).containsAll(Arrays.asList(texts));
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + StoreScreens.texts(root));
        }
    }

    private static void waitToast(int res) {
        String text = RuntimeEnvironment.getApplication().getString(res);
        // Compares against the text of the latest toast only, so a later toast hides an earlier
        // one.
        OldStoreRig.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private GameStoreGameDetailActivity openDetail(String id, String pkg) {
        Intent intent = new Intent();
        intent.putExtra(GameStoreGameDetailActivity.GAME_ID_PARAMETER, id);
        intent.putExtra(GameStoreGameDetailActivity.PACKAGE_NAME_PARAMETER, pkg);
        // The version is always "10" for these tests.
        intent.putExtra(GameStoreGameDetailActivity.VERSION_NUMBER_PARAMETER, "10");
        return mRig.open(GameStoreGameDetailActivity.class, intent);
    }

    private GameStoreCategoryDetailActivity openCategory(String id, String title) {
        Intent intent = new Intent();
        intent.putExtra(GameStoreCategoryDetailActivity.CATEGORY_ID_PARAMETER, id);
        intent.putExtra(GameStoreCategoryDetailActivity.CATEGORY_TITLE_PARAMETER, title);
        // The category type is always "0" here.
        intent.putExtra(GameStoreCategoryDetailActivity.CATEGORY_TYPE_PARAMETER, "0");
        return mRig.open(GameStoreCategoryDetailActivity.class, intent);
    }

    private static <T extends View> T first(View root, Class<T> cls, String text) {
        // Depth-first, parent before children, so the outermost view of cls whose texts include
        // text is returned; null when none matches.
        if (cls.isInstance(root) && StoreScreens.texts(root).contains(text)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), cls, text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMainPagesGamesEntryOpensTheStoreWhoseHomeFills() throws Exception {
        // The TV is connected before the main page opens.
        mRig.connectTv();
        MainPageActivity main = mRig.open(MainPageActivity.class, new Intent());
        // The click only records a start intent; follow opens the screen it names.
        main.findViewById(R.id.recommend_game_btn).performClick();
        GameStoreActivity store = mRig.follow(main, GameStoreActivity.class);
        waitTexts("the recommendations", store, "Top picks", "New games");
        // The recommendations tab is the one selected when the store opens this way.
        assertTrue(store.findViewById(R.id.game_store_tab_recommend_games).isSelected());
    }

    @Test
    public void theCategoriesTabListsEachCategorysGamesAndOpensAllOfOne() {
        GameStoreActivity store = mRig.open(GameStoreActivity.class, new Intent());
        store.findViewById(R.id.game_store_tab_category).performClick();
        waitTexts("the categories", store, "Casual", "Racing", "Puzzle");

        // The row is found by its category text; the HListView inside it holds that category's
        // games.
        View casual = first(store.getWindow().getDecorView(), GameStoreCategoryItemView.class, "Casual");
        HListView games = casual.findViewById(R.id.game_store_category_item_hlist);
        // The row's games load after the category names, so the test waits until its adapter holds
        // three.
        OldStoreRig.waitFor("the Casual games", () -> 3 == games.getAdapter().getCount());
        casual.findViewById(R.id.game_store_category_item_all_textview).performClick();
        mRig.follow(store, GameStoreCategoryDetailActivity.class);
    }

    @Test
    public void myGamesListsTheGamesOnTheTv() throws Exception {
        // The app info address is the store server's URL with /as.htm changed to /v2/as.htm; it is
        // cleared in finally so later tests do not inherit it.
        System.setProperty("tvhelper.gamestore.appinfo.url", mRig.mStore.url().replace("/as.htm", "/v2/as.htm"));
        try {
            mRig.connectTv();
            // Two packages go on the TV, but only Road Racer may show in my games; Film Box must
            // not.
            mRig.mTv.installPackage("com.example.racer", 12);
            mRig.mTv.installPackage("com.example.filmbox", 21);
            GameStoreActivity store = mRig.open(GameStoreActivity.class, new Intent());
            store.findViewById(R.id.game_store_tab_my_games).performClick();
            waitTexts("the TV's games", store, "Road Racer");
            assertFalse(StoreScreens.texts(store.findViewById(R.id.game_store_my_games_list)).contains("Film Box"));
        } finally {
            System.clearProperty("tvhelper.gamestore.appinfo.url");
        }
    }

    @Test
    public void aCategoryListsItsGamesAndOneOpensItsDetail() {
        GameStoreCategoryDetailActivity category = openCategory("gc1", "Casual");
        waitTexts("the category's games", category, "Bubble Pop", "Fruit Slice", "Tank Duel");
        ListView list = category.findViewById(R.id.game_store_category_detail_games_list);
        // Exactly three games, and Block Stack is not among them.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(StoreScreens.texts(list).contains("Block Stack"));

        // A click on the game's item view starts the detail screen for it.
        View bubblePop = first(list, GameStoreCategoryGameListItemView.class, "Bubble Pop");
        bubblePop.performClick();
        GameStoreGameDetailActivity detail = mRig.follow(category, GameStoreGameDetailActivity.class);
        waitTexts("the game's detail", detail, "Bubble Pop", "500 downloads");
    }

    @Test
    public void theDetailInstallsTheGameOnTheTvAndShowsItInstalled() throws Exception {
        mRig.connectTv();
        GameStoreGameDetailActivity detail = openDetail("7000", "com.example.game01");
        waitTexts("the game's detail", detail, "Bubble Pop");
        View install = detail.findViewById(R.id.game_store_game_detail_install_btn);
        View installing = detail.findViewById(R.id.game_store_game_detail_installing_progressbar);
        // Before the install, the install button is shown.
        assertEquals(View.VISIBLE, install.getVisibility());

        install.performClick();
        // the TV's store reports the install's course until installed: the detail offers to start the game
        View start = detail.findViewById(R.id.game_store_game_detail_start_btn);
        // Once the start button shows, both the install button and the progress bar must be gone.
        OldStoreRig.waitFor("the TV's status", () -> View.VISIBLE == start.getVisibility());
        assertEquals(View.GONE, install.getVisibility());
        assertEquals(View.GONE, installing.getVisibility());

        // the TV has it now: a second install is refused, and the screen says so
        GameStoreGameDetailActivity again = openDetail("7000", "com.example.game01");
        waitTexts("the game's detail", again, "Bubble Pop");
        again.findViewById(R.id.game_store_game_detail_install_btn).performClick();
        // The expected toast is the install error string formatted with the game's name.
        OldStoreRig.waitFor("the refusal", () -> again.getString(R.string.game_store_install_error_msg, "Bubble Pop")
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWebPageOpensOnItsAddress() {
        GameStoreActivity store = mRig.open(GameStoreActivity.class, new Intent());
        // open starts the H5 screen from the store; follow checks its class and opens it.
        GameStoreH5Activity.open(store, "Racing week", "https://h5.example/game/racing-week.html");
        GameStoreH5Activity h5 = mRig.follow(store, GameStoreH5Activity.class);
        WebView web = h5.findViewById(R.id.game_store_h5_webview);
        // The shadow WebView records the last address passed to loadUrl.
        assertEquals("https://h5.example/game/racing-week.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withNoTvTheInstallSaysSo() {
        // No connectTv here, so the install click must show the not-connected toast.
        GameStoreGameDetailActivity detail = openDetail("7000", "com.example.game01");
        waitTexts("the game's detail", detail, "Bubble Pop");
        detail.findViewById(R.id.game_store_game_detail_install_btn).performClick();
        waitToast(R.string.game_store_not_connected_to_device);
    }

    @Test
    public void aFailedRequestShowsItsError() {
        // With an unknown game id the detail shows the data error and never the game's name.
        GameStoreGameDetailActivity unknown = openDetail("9999", "com.example.none");
        waitTexts("the error", unknown, unknown.getString(R.string.game_store_get_data_error));
        assertFalse(StoreScreens.texts(unknown.getWindow().getDecorView()).contains("Bubble Pop"));

        // With the cloud server stopped, the category request fails and the same error shows.
        mCloud.stop();
        GameStoreCategoryDetailActivity category = openCategory("gc1", "Casual");
        waitTexts("the error", category, category.getString(R.string.game_store_get_data_error));
    }
}
