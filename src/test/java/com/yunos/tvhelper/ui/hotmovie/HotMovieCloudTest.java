/*
 * Setup starts the mtop server and publishes its URL through the mtop.server.url property before
 * the app's bundles load, so the cloud client loads with the property already set. Every request
 * goes through MovieScreens.send with the response class to decode into, and the tests read the
 * decoded fields directly. Favourites belong to the signed-in account, which a password sign-in
 * switches, while the play log is keyed by the yktk token set on each request. tearDown logs out
 * any account, stops the server and clears the property, so each test starts with no account and a
 * newly started server.
 */
package com.yunos.tvhelper.ui.hotmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaCategoryListReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaCategoryListResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicBooleanResultResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicCancelUserFavoriteReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicCleanPlayLogReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicIsFavoriteReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListPlayLogResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListUserFavoriteReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListUserFavoriteResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListUserPlaylogReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicPushPlaylogReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicPushUserFavoriteReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mtopserver.MtopStubServer;

/**
 * The movie screens' requests against the cloud-API stand-in, as the screens send them through
 * the app's mtop client: the entry tabs, a detail page, collect / uncollect as the collections
 * screen lists them, and the play log as the play-log screen lists and clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class HotMovieCloudTest {
    /**
     * The token that owns the play log here; favourites are keyed by sign-in instead.
     */
    private static final String USER = "tk-hotmovie-test";

    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // The URL is known only once the server runs, so the server starts before the property is
        // set.
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        // the privacy terms accepted: the app loads its bundles, the cloud client among them
        // (the app's end, onTerminate, unloads them)
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        // Logs out only when signed in, so tests that never signed in tear down as well.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().logout();
        }
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    /** Favourites are the signed-in account's. */
    private static void signIn(String account) {
        // Signing in replaces the current account, which the favourites test uses to switch
        // between accounts.
        assertTrue(PassportManager.getInstance().loginWithPassword(account, "secret"));
    }

    private static List<String> favoriteShows() throws Exception {
        TvPublicListUserFavoriteReq req = new TvPublicListUserFavoriteReq();
        TvPublicListUserFavoriteResp resp = MovieScreens.send(req, TvPublicListUserFavoriteResp.class);
        List<String> ids = new ArrayList<String>();
        // A null list counts as no favourites, so an empty answer gives an empty id list.
        if (resp.list != null) {
            for (UserProgramDO p : resp.list) {
                ids.add(p.showId);
            }
        }
        return ids;
    }

    private static boolean isFavorite(String showId) throws Exception {
        TvPublicIsFavoriteReq req = new TvPublicIsFavoriteReq();
        req.showId = showId;
        return MovieScreens.send(req, TvPublicBooleanResultResp.class).result;
    }

    @Test
    public void entryTabsComeFromTheCategoryList() throws Exception {
        // Needs no sign-in, and the server must return at least one category that has a channel
        // name.
        MtopTaCategoryListResp resp = MovieScreens.send(new MtopTaCategoryListReq(), MtopTaCategoryListResp.class);

        assertNotNull(resp.categoryList);
        assertFalse(resp.categoryList.isEmpty());
        assertNotNull(resp.categoryList.get(0).channelName);
    }

    @Test
    public void detailPageGetsTheShow() throws Exception {
        MtopYoukuGetVideoDetailReq req = new MtopYoukuGetVideoDetailReq();
        req.id = "s001";
        MtopYoukuGetVideoDetailResp resp = MovieScreens.send(req, MtopYoukuGetVideoDetailResp.class);

        assertNotNull(resp.show);
        assertNotNull(resp.show.showName);
    }

    @Test
    public void collectAndUncollectChangeTheCollections() throws Exception {
        signIn("carol");
        // The account starts without s001 collected, since the server is new for this test.
        assertFalse(isFavorite("s001"));

        TvPublicPushUserFavoriteReq collect = new TvPublicPushUserFavoriteReq();
        collect.showId = "s001";
        assertTrue(MovieScreens.send(collect, TvPublicBooleanResultResp.class).result);
        // The same request object is reused with a new show id for the second collect.
        collect.showId = "s002";
        assertTrue(MovieScreens.send(collect, TvPublicBooleanResultResp.class).result);
        // another account collects s001 too
        signIn("dave");
        collect.showId = "s001";
        assertTrue(MovieScreens.send(collect, TvPublicBooleanResultResp.class).result);
        signIn("carol");

        // Both of this account's collects appear in its list.
        List<String> shows = favoriteShows();
        assertTrue(shows.contains("s001"));
        assertTrue(shows.contains("s002"));
        assertTrue(isFavorite("s001"));

        TvPublicCancelUserFavoriteReq uncollect = new TvPublicCancelUserFavoriteReq();
        uncollect.showId = "s001";
        assertTrue(MovieScreens.send(uncollect, TvPublicBooleanResultResp.class).result);

        // Uncollecting removes s001 for this account only: s002 stays, and the other account still
        // has s001.
        shows = favoriteShows();
        assertFalse(shows.contains("s001"));
        assertTrue(shows.contains("s002"));
        assertFalse(isFavorite("s001"));
        signIn("dave");
        assertTrue(isFavorite("s001"));
    }

    @Test
    public void playLogListsWhatWasPlayedUntilCleared() throws Exception {
        // Each entry records the show and the point as a string, and no sign-in is involved.
        TvPublicPushPlaylogReq played = new TvPublicPushPlaylogReq();
        played.yktk = USER;
        played.showId = "s003";
        played.point = "120";
        assertTrue(MovieScreens.send(played, TvPublicBooleanResultResp.class).result);

        TvPublicListUserPlaylogReq list = new TvPublicListUserPlaylogReq();
        list.yktk = USER;
        // The limit sits well above the single entry expected.
        list.limit = 100;
        TvPublicListPlayLogResp log = MovieScreens.send(list, TvPublicListPlayLogResp.class);
        assertEquals(1, log.list.size());
        assertEquals("s003", log.list.get(0).showId);
        assertEquals("120", log.list.get(0).point);

        TvPublicCleanPlayLogReq clear = new TvPublicCleanPlayLogReq();
        clear.yktk = USER;
        assertTrue(MovieScreens.send(clear, TvPublicBooleanResultResp.class).result);

        log = MovieScreens.send(list, TvPublicListPlayLogResp.class);
        // A cleared log may come back as null or as an empty list, and both count as cleared.
        assertTrue(log.list == null || log.list.isEmpty());
    }
}
