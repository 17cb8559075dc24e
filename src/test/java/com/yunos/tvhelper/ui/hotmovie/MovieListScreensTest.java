/*
 * Walks the movie list screens in Robolectric against an MtopStubServer started per test. The
 * setUp and tearDown pairing matches the other screen tests: the property is set before
 * LegoApp.init2 and cleared after the server stops. Each test starts from a host activity or
 * HotMovieActivity and follows the activities its clicks start through mScreens. It waits with
 * MovieScreens.waitFor for content that arrives from the server. allMoviesFirstPage and
 * opensItsShow are shared steps, and the history test alone reads local data saved through
 * HistoryManager.
 */
package com.yunos.tvhelper.ui.hotmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_delete;
import com.yunos.tvhelper.ui.hotmovie.activity.HistoryActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.HotMovieActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieAllActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieEnterActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.HistoryFragment;
import com.yunos.tvhelper.ui.hotmovie.util.HistoryManager;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import mtopserver.MtopStubServer;

/**
 * The movie lists as a user reaches them: the movie entry's tabs and their lists, the all-movies
 * page, paged as it scrolls, and each sub-node's "more" list, filled from the cloud-API stand-in,
 * whose programs open their shows' details; the local watch history, shown and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieListScreensTest {
    /**
     * Indexes of the empty and content layers in each page's LayerLayout.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_CONTENT = 2;

    private MtopStubServer mServer;
    private final MovieScreens mScreens = new MovieScreens();

    @Before
    public void setUp() throws Exception {
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        mScreens.finishAll();
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    @Test
    public void movieEntryFillsTheChosenTabFromTheCloud() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        // The "2" argument picks the starting tab; the asserts expect four tabs, with the current
        // one titled TV series.
        UiApiBu.hotmovie().open(host, "2", null);
        final MovieEnterActivity enter = mScreens.follow(host, MovieEnterActivity.class);

        final ViewPager pager = (ViewPager) enter.findViewById(R.id.movie_enter_viewpager);
        // The pager gets its adapter only after the entry page has set up, so tab counts are read
        // after this wait.
        MovieScreens.waitFor("the tabs", () -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("TV series", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        // The current tab's recycler view fills from the server, so this waits until its adapter
        // has at least one item.
        MovieScreens.waitFor("the tab's list", () -> {
            RecyclerView list = (RecyclerView) enter.findViewById(R.id.movie_cat_content_recyclerview);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    /** Opens "all movies" of one category and waits for its first page. */
    private MovieAllActivity allMoviesFirstPage() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        // Opens category "9" under the title "Classics". The helper returns only once the list has
        // items, so callers can read counts at once.
        MovieAllActivity.open(host, "9", "Classics");
        MovieAllActivity all = mScreens.follow(host, MovieAllActivity.class);
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.movie_alll_recylerView);
        MovieScreens.waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return all;
    }

    @Test
    public void allMoviesLoadsTheNextPageAtTheBottom() throws Exception {
        final RecyclerView list = (RecyclerView) allMoviesFirstPage().findViewById(R.id.movie_alll_recylerView);
        // The first page holds 24 programs, at positions 0 to 23.
        assertEquals(24, list.getAdapter().getItemCount());

        // the user scrolls to the bottom
        list.smoothScrollToPosition(23);
        // Scrolling to position 23, the last, triggers the next request; the second page adds 2,
        // so the count reaches 24 + 2 = 26.
        MovieScreens.waitFor("the second page", () -> list.getAdapter().getItemCount() == 26);
    }

    @Test
    public void aFailedNextPageKeepsTheProgramsShown() throws Exception {
        MovieAllActivity all = allMoviesFirstPage();
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.movie_alll_recylerView);

        // the cloud is gone when the user scrolls to the bottom
        mServer.stop();
        list.smoothScrollToPosition(23);
        // The failed request leaves no other mark here, so the wait ends on a log line that
        // mentions both getProgramList and failed.
        MovieScreens.waitFor("the failed page", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("getProgramList") && item.msg.contains("failed")) return true;
            }
            return false;
        });
        // The content layer must still be visible, so a failed next page keeps the programs
        // already loaded instead of switching to the empty layer.
        LayerLayout layers = (LayerLayout) all.findViewById(R.id.hm_movie_all_layer);
        assertEquals(View.VISIBLE, layers.getLayer(LAYER_CONTENT).getVisibility());
        // A new server is started so that tearDown has a running one to stop.
        mServer = MtopStubServer.start(0);
    }

    @Test
    public void eachSubNodesMoreListsItsPrograms() throws Exception {
        final HotMovieActivity movies = mScreens.start(HotMovieActivity.class, null);
        MovieScreens.wifiOn();
        final ViewPager tabs = (ViewPager) movies.findViewById(R.id.hotmovie_view_pager);
        // Holds until each of the first three pager children has a recommend list with exactly 2
        // sub-nodes; a missing child or list counts as not yet loaded.
        MovieScreens.waitFor("each tab's sub-nodes", () -> {
            for (int t = 0; t < 3; t++) {
                View tab = t < tabs.getChildCount() ? tabs.getChildAt(t).findViewById(R.id.hm_recommend_list) : null;
                if (tab == null || ((ListView) tab).getCount() != 2) return false;
            }
            return true;
        });
        for (int t = 0; t < 3; t++) {
            ListView subNodes = (ListView) tabs.getChildAt(t).findViewById(R.id.hm_recommend_list);
            for (int i = 0; i < subNodes.getAdapter().getCount(); i++) {
                // getView with a null convert view builds a fresh row for position i, so its more
                // button can be clicked without the row being on screen. Three tabs of 2 sub-nodes
                // give six MovieAllActivity pages, and each must list exactly 6 programs.
                subNodes.getAdapter().getView(i, null, subNodes).findViewById(R.id.movie_list_item_more).performClick();
                MovieAllActivity all = mScreens.follow(movies, MovieAllActivity.class);
                final RecyclerView list = (RecyclerView) all.findViewById(R.id.movie_alll_recylerView);
                MovieScreens.waitFor("the sub-node's programs", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
            }
        }
    }

    @Test
    public void programsOfTheOverviewAndAMoreListOpenTheirShowsDetails() throws Exception {
        final HotMovieActivity movies = mScreens.start(HotMovieActivity.class, null);
        MovieScreens.wifiOn();
        final ViewPager tabs = (ViewPager) movies.findViewById(R.id.hotmovie_view_pager);
        MovieScreens.waitFor("the first tab's sub-nodes", () -> tabs.getChildCount() > 0
                && ((ListView) tabs.getChildAt(0).findViewById(R.id.hm_recommend_list)).getCount() > 0);
        ListView subNodes = (ListView) tabs.getChildAt(0).findViewById(R.id.hm_recommend_list);
        // The first sub-node's row is built through the adapter; its grid holds the overview
        // programs, and the first two are each checked to open their own show.
        View subNode = subNodes.getAdapter().getView(0, null, subNodes);
        GridView overview = (GridView) subNode.findViewById(R.id.movie_list_item_gridview);
        for (int i = 0; i < 2; i++) {
            opensItsShow(movies, overview.getAdapter().getView(i, null, overview));
        }
        // The same row's more button opens the full list, and that list's first laid-out cell must
        // open its show too.
        subNode.findViewById(R.id.movie_list_item_more).performClick();
        MovieAllActivity all = mScreens.follow(movies, MovieAllActivity.class);
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.movie_alll_recylerView);
        MovieScreens.waitFor("the more list", () -> list.getChildCount() > 0);
        opensItsShow(all, list.getChildAt(0));
    }

    /** A tap on a program's cell opens the detail of the show it names. */
    private void opensItsShow(Activity from, View cell) throws Exception {
        // The name is read before the click so it can be looked for on the detail page; it also
        // labels the wait and the assert message.
        String name = ((TextView) cell.findViewById(R.id.movie_item_name)).getText().toString();
        cell.performClick();
        final MovieDetailActivity detail = mScreens.follow(from, MovieDetailActivity.class);
        final LayerLayout layers = (LayerLayout) detail.findViewById(R.id.hm_hotmovie_moviedetail_layer);
        MovieScreens.waitFor(name + "'s detail", () -> layers.getLayer(LAYER_CONTENT).getVisibility() == View.VISIBLE);
        // Finding that name inside the detail's layers shows that the page belongs to the tapped
        // show.
        assertNotNull(name, Screens.withText(layers, name));
    }

    @Test
    public void historyShowsWhatWasWatchedUntilCleared() throws Exception {
        // One local play-log entry is saved before the history screen opens, so the screen has
        // exactly one item to show.
        HistoryManager.saveUpdtaePlayLog("p001", "1", "https://img.example/p/001.jpg", "Mountain Road");

        BaseActivity host = mScreens.start(BaseActivity.class, null);
        UiApiBu.hotmovie().openHistory(host);
        HistoryActivity history = mScreens.follow(host, HistoryActivity.class);

        LayerLayout layers = (LayerLayout) history.findViewById(R.id.hm_history_layer);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.history_recylerView);
        // No wait is used here: the local entry is already shown as content, with a count of 1,
        // right after the screen starts.
        assertEquals(View.VISIBLE, layers.getLayer(LAYER_CONTENT).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());

        // the titlebar's delete asks first; the user confirms
        HistoryFragment page = (HistoryFragment) history.getSupportFragmentManager().getFragments().get(0);
        // The delete control is the TitleElem_delete from the titlebar of the first fragment the
        // activity holds.
        page.titlebar().r1(TitleElem_delete.class).getView().performClick();
        MovieScreens.waitFor("the dialog", () -> true);
        // The confirmation is found in the latest popup window by the text of the ok string.
        Screens.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), history.getString(R.string.ok))
                .performClick();
        MovieScreens.waitFor("the clear", () -> true);

        // The empty layer shows the clear on screen. Finishing every screen and opening the
        // history again then proves the clear was stored, not just displayed.
        assertEquals(View.VISIBLE, layers.getLayer(LAYER_EMPTY).getVisibility());
        mScreens.finishAll();
        host = mScreens.start(BaseActivity.class, null);
        UiApiBu.hotmovie().openHistory(host);
        history = mScreens.follow(host, HistoryActivity.class);
        layers = (LayerLayout) history.findViewById(R.id.hm_history_layer);
        assertEquals(View.VISIBLE, layers.getLayer(LAYER_EMPTY).getVisibility());
    }
}
