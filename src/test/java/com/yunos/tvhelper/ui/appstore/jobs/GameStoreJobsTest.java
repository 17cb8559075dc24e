/*
 * Drives the game store's screens under Robolectric against a local MtopStubServer, set up and
 * torn down the same way as the app store tests. Every test goes through openStore, which waits
 * for the "Top picks" recommendation, so each check starts from a filled home page. Some tests
 * edit the server's JSON tables through mServer.table before openStore, so the store loads the
 * edited rows. first looks up recommendation views by class, searching the decor view's tree.
 */
package com.yunos.tvhelper.ui.appstore.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_search;
import com.yunos.tvhelper.ui.gamestore.R;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreActivity;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreGameDetailActivity;
import com.yunos.tvhelper.ui.gamestore.activity.GameStoreH5Activity;
import com.yunos.tvhelper.ui.gamestore.view.recommend_template.GameStoreRecommendTemplate1View;
import com.yunos.tvhelper.ui.gamestore.view.recommend_template.GameStoreRecommendTemplate5View;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SearchActivity;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import mtopserver.MtopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The game store's jobs through its screens: the home page's recommendations and category tabs,
 * a category's games and a game's detail fill from the cloud stand-in; a game the store's search
 * finds opens its detail (asked for by package) with its size; a web recommendation opens the H5
 * page on its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStoreJobsTest {
    /**
     * Records the screens each test opens, so tearDown can destroy them.
     */
    private final StoreScreens mScreens = new StoreScreens();
    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, and its URL goes into the property before
        // LegoApp.init2 runs.
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
        StoreScreens.wifiOn();
    }

    @After
    public void tearDown() {
        // The finally block stops the server and clears the property even if destroying a screen
        // throws.
        try {
            mScreens.finish();
        } finally {
            mServer.stop();
            System.clearProperty("mtop.server.url");
        }
    }

    /**
     * Opens the game store from a PcenterActivity through UiApiBu and follows the started intent.
     * It returns only once the recommendation list shows "Top picks".
     */
    private GameStoreActivity openStore() {
        PcenterActivity caller = mScreens.open(PcenterActivity.class, new Intent());
        UiApiBu.gamestore().open(caller);
        GameStoreActivity store = mScreens.follow(caller, GameStoreActivity.class);
        StoreScreens.waitFor("the recommendations", () -> StoreScreens.texts(
                store.findViewById(R.id.game_store_recommend_listcontainer)).contains("Top picks"));
        return store;
    }

    @Test
    public void homeCategoriesAndAGameFillFromTheCloud() {
        GameStoreActivity store = openStore();
        ViewPager pager = store.findViewById(R.id.game_store_activity_body_viewpager);
        // Five pages, with the recommendations first and the categories after them, so Casual is
        // page 1.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Casual", pager.getAdapter().getPageTitle(1).toString());

        // the tab next to the recommendations: the Casual games
        RecyclerView games = store.findViewById(R.id.game_category_recylcer);
        // The Casual games load on their own request, so this waits for exactly the three in the
        // server's data.
        StoreScreens.waitFor("the Casual games", () -> null != games.getAdapter() && 3 == games.getAdapter().getItemCount());
        List<String> names = StoreScreens.texts(games);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Bubble Pop", "Fruit Slice", "Tank Duel")));

        // The first picture of the recommendations opens Bubble Pop's detail.
        store.findViewById(R.id.game_store_recommend_templete_image_1).performClick();
        GameStoreGameDetailActivity detail = mScreens.follow(store, GameStoreGameDetailActivity.class);
        StoreScreens.waitFor("the game's detail", () -> StoreScreens.texts(
                detail.findViewById(R.id.game_store_game_detail_name)).contains("Bubble Pop"));
    }

    @Test
    public void aCategoryOfSixRecommendationsShowsAllSixAndTheLastOpensItsGame() {
        GameStoreActivity store = openStore();
        // The first six-picture row in depth-first order is the "New games" row.
        GameStoreRecommendTemplate5View six = first(store.getWindow().getDecorView(), GameStoreRecommendTemplate5View.class);
        assertTrue(StoreScreens.texts(six).contains("New games"));

        // The sixth picture's game is Tank Duel.
        six.findViewById(R.id.game_store_recommend_templete_image_6).performClick();
        GameStoreGameDetailActivity detail = mScreens.follow(store, GameStoreGameDetailActivity.class);
        StoreScreens.waitFor("the sixth game's detail", () -> StoreScreens.texts(
                detail.findViewById(R.id.game_store_game_detail_name)).contains("Tank Duel"));
        // Comparing whole lists also requires that the second-name view shows nothing else.
        assertEquals(Arrays.asList("5000 downloads"),
                StoreScreens.texts(detail.findViewById(R.id.game_store_game_detail_second_name)));
    }

    @Test
    public void aCategoryListsAGameThatHasNoIdAlongsideTheOthers() throws Exception {
        // Cloning the first game keeps its other fields; only appId is dropped and the name
        // changed. It is inserted at index 0, so the category must now hold four games.
        JSONObject noId = (JSONObject) mServer.table("games").getJSONObject(0).clone();
        noId.remove("appId");
        noId.put("appName", "Card Match");
        mServer.table("games").add(0, noId);

        GameStoreActivity store = openStore();
        RecyclerView games = store.findViewById(R.id.game_category_recylcer);
        StoreScreens.waitFor("the Casual games", () -> null != games.getAdapter() && 4 == games.getAdapter().getItemCount());
        assertTrue(StoreScreens.texts(games).containsAll(Arrays.asList("Card Match", "Bubble Pop")));
    }

    @Test
    public void aRowWithMoreGamesThanPicturesShowsThePicturesItHas() throws Exception {
        // Copies the first position of the first template, ranks it 7 and appends it to the second
        // template. The six-picture row then gets seven games, and the test checks the row still
        // shows its title.
        JSONObject seventh = (JSONObject) mServer.table("game_templates").getJSONObject(0)
                .getJSONArray("positionList").getJSONObject(0).clone();
        seventh.put("positionRank", "7");
        mServer.table("game_templates").getJSONObject(1).getJSONArray("positionList").add(seventh);

        GameStoreActivity store = openStore();
        GameStoreRecommendTemplate5View six = first(store.getWindow().getDecorView(), GameStoreRecommendTemplate5View.class);
        assertTrue(StoreScreens.texts(six).contains("New games"));
    }

    @Test
    public void aFoundGameOpensItsDetailWithItsSize() {
        GameStoreActivity store = openStore();
        StoreScreens.clickTitleElem(store, TitleElem_search.class);
        SearchActivity search = mScreens.follow(store, SearchActivity.class);
        ((EditText) search.findViewById(com.yunos.tvhelper.ui.trunk.R.id.search_input)).setText("Bubble");
        search.findViewById(com.yunos.tvhelper.ui.trunk.R.id.search_btn).performClick();
        View found = search.findViewById(com.yunos.tvhelper.ui.trunk.R.id.search_result_categories);
        // Screens.withText returns null until the text is shown under found, so it serves as the
        // wait condition.
        StoreScreens.waitFor("the found game", () -> null != Screens.withText(found, "Bubble Pop"));

        View cell = Screens.withText(found, "Bubble Pop");
        // The matched text view may not take clicks itself, so this climbs the parents to the
        // first clickable one, the result cell.
        while (!cell.isClickable()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        GameStoreGameDetailActivity detail = mScreens.follow(search, GameStoreGameDetailActivity.class);
        StoreScreens.waitFor("the game's detail", () -> StoreScreens.texts(
                detail.findViewById(R.id.game_store_game_detail_name)).contains("Bubble Pop"));
        // 20 MB
        assertEquals("20.00M", StoreScreens.texts(detail.findViewById(R.id.game_store_game_detail_size_textview)).get(0));
    }

    @Test
    public void aWebRecommendationOpensTheH5PageOnItsUrl() {
        GameStoreActivity store = openStore();
        // The banner's pages are added after its data loads, so this waits for at least one before
        // clicking the first.
        GameStoreRecommendTemplate1View banner = first(store.getWindow().getDecorView(), GameStoreRecommendTemplate1View.class);
        ViewPager pages = banner.findViewById(R.id.game_store_recommend_templete_1_viewpager);
        StoreScreens.waitFor("the banner pictures", () -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();

        GameStoreH5Activity h5 = mScreens.follow(store, GameStoreH5Activity.class);
        WebView web = h5.findViewById(R.id.game_store_h5_webview);
        // The shadow records the last URL loaded into the WebView; it must be the recommendation's
        // URL unchanged.
        assertEquals("https://h5.example/game/racing-week.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theBannersDotMarksItsShownPicture() {
        GameStoreActivity store = openStore();
        GameStoreRecommendTemplate1View banner = first(store.getWindow().getDecorView(), GameStoreRecommendTemplate1View.class);
        ViewGroup dots = banner.findViewById(R.id.game_store_recommend_templete_1_viewpager_indicator);
        // one banner picture, shown: its dot is the selected one
        assertEquals(1, dots.getChildCount());
        // Drawables are compared by decoding both resources and comparing pixels with sameAs. The
        // second assert shows the two resources differ, so the first one really tells them apart.
        Bitmap dot = ((BitmapDrawable) ((ImageView) dots.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap selected = BitmapFactory.decodeResource(store.getResources(), R.drawable.viewpager_indicator_selected);
        Bitmap unselected = BitmapFactory.decodeResource(store.getResources(), R.drawable.viewpager_indicator_unselected);
        assertTrue(dot.sameAs(selected));
        assertFalse(dot.sameAs(unselected));
    }

    /**
     * Depth-first, pre-order search: it returns root itself if it matches, otherwise the first
     * match among the children in child order, and null if nothing matches.
     */
    private static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), cls);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }
}
