/*
 * Covers the signed-in user's movie screens in Robolectric against a per-test MtopStubServer, with
 * Wi-Fi reported on in every test. Tests sign in through MovieScreens.signIn and seed or query the
 * server directly with request objects sent through MovieScreens.send. They then drive the screens
 * and poll with MovieScreens.waitFor until the UI or the server state matches. The shows, page and
 * listed helpers read a screen's layer, first fragment and list size without failing before the
 * layout exists. isFavorite asks the server whether the current account has collected a show.
 */
package com.yunos.tvhelper.ui.hotmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLoginHelperActivity;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_delete;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.activity.CollectActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieEnterActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MyMovieActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.UserPlayLogActivity;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicBooleanResultResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicIsFavoriteReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListPlayLogResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListUserPlaylogReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicPushPlaylogReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicPushUserFavoriteReq;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mtopserver.MtopStubServer;

/**
 * The user's own movie screens: "my movie" from the movie entry, the play log the cloud keeps for
 * the signed-in user (shown and cleared), the collections as the detail page's collect control
 * changes them (the account's, kept when it signs out and in again), and both screens on their
 * empty layer when the cloud fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieMineScreensTest {
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_CONTENT = 2;

    private MtopStubServer mServer;
    private final MovieScreens mScreens = new MovieScreens();

    @Before
    public void setUp() throws Exception {
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
        MovieScreens.wifiOn();
    }

    @After
    public void tearDown() {
        // The account is signed out first, so no session carries into the next test; then the
        // screens finish and the server stops, before the property is cleared.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().logout();
        }
        mScreens.finishAll();
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    /**
     * Looks the LayerLayout up on every call and returns false until it exists, so waitFor keeps
     * polling.
     */
    private static boolean shows(Activity screen, int layerId, int layer) {
        LayerLayout layers = (LayerLayout) screen.findViewById(layerId);
        return layers != null && layers.getLayer(layer).getVisibility() == View.VISIBLE;
    }

    /**
     * A screen's first fragment is taken as its page; the titlebar elements are reached through
     * it.
     */
    private static PageFragment page(Activity screen) {
        return (PageFragment) ((BaseActivity) screen).getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Reports 0 while the list or its adapter is missing, so size checks can sit inside waitFor.
     */
    private static int listed(Activity screen, int listId) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void myMovieFromTheMovieEntryOpensThePlayLogAndTheCollectionsAfterSignIn() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        UiApiBu.hotmovie().open(host, "2", null);
        MovieEnterActivity enter = mScreens.follow(host, MovieEnterActivity.class);

        // Clicking the TitleElem_imgbtn in the entry page's titlebar opens MyMovieActivity.
        page(enter).titlebar().r2(TitleElem_imgbtn.class).getView().performClick();
        MyMovieActivity mine = mScreens.follow(enter, MyMovieActivity.class);

        // The play-log row needs no sign-in and opens UserPlayLogActivity directly.
        mine.findViewById(R.id.my_movie_history).performClick();
        mScreens.follow(mine, UserPlayLogActivity.class);

        // the collections belong to an account: signed out, the row asks for a sign-in first,
        // and the collections open once the user has signed in and comes back
        mine.findViewById(R.id.my_movie_collect).performClick();
        // While signed out, the collect row starts YkLoginHelperActivity instead, which is checked
        // by the class name in the started intent.
        Intent signIn = shadowOf(mine).getNextStartedActivity();
        assertEquals(YkLoginHelperActivity.class.getName(), signIn.getComponent().getClassName());
        // The helper is built from that very intent. After signing in, pausing and resuming it
        // lets the flow go on to CollectActivity, and the finally block destroys it even if the
        // follow fails.
        ActivityController<YkLoginHelperActivity> helper = Robolectric.buildActivity(YkLoginHelperActivity.class, signIn).setup();
        try {
            MovieScreens.signIn();
            helper.pause().resume();
            mScreens.follow(mine, CollectActivity.class);
        } finally {
            helper.pause().stop().destroy();
        }
    }

    @Test
    public void playLogFillsFromTheCloudAndClears() throws Exception {
        MovieScreens.signIn();
        // what this account played elsewhere, as the cloud keeps it
        String yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
        // Play records for s001 and s002 are pushed under the account's yktk. Each push must
        // report true, so the screen then has exactly two entries to list.
        for (String showId : new String[] {"s001", "s002"}) {
            TvPublicPushPlaylogReq played = new TvPublicPushPlaylogReq();
            played.yktk = yktk;
            played.showId = showId;
            assertTrue(MovieScreens.send(played, TvPublicBooleanResultResp.class).result);
        }

        BaseActivity host = mScreens.start(BaseActivity.class, null);
        OpUtils.peformOpBiz(host, UiAppDef.OpBizType.HISTORY_CENTER, null);
        final UserPlayLogActivity log = mScreens.follow(host, UserPlayLogActivity.class);
        // The play log comes from the server, so the content layer is awaited before the count is
        // read.
        MovieScreens.waitFor("the cloud's play log", () -> shows(log, R.id.hm_history_layer, LAYER_CONTENT));
        assertEquals(2, listed(log, R.id.history_recylerView));

        // the titlebar's delete asks first; the user confirms
        page(log).titlebar().r1(TitleElem_delete.class).getView().performClick();
        MovieScreens.waitFor("the dialog", () -> true);
        Screens.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), log.getString(R.string.ok))
                .performClick();
        // The empty layer shows right after the confirm, without waiting for the server.
        assertTrue(shows(log, R.id.hm_history_layer, LAYER_EMPTY));

        // The list request uses the same yktk and a limit of 100, well above the two entries. It
        // is resent until the server's list is null or empty, because the clear reaches the server
        // after the screen has changed.
        TvPublicListUserPlaylogReq list = new TvPublicListUserPlaylogReq();
        list.yktk = yktk;
        list.limit = 100;
        MovieScreens.waitFor("the cloud's clear", () -> {
            TvPublicListPlayLogResp resp = MovieScreens.send(list, TvPublicListPlayLogResp.class);
            return resp.list == null || resp.list.isEmpty();
        });
    }

    @Test
    public void collectAndUncollectOnTheDetailPageChangeTheCollections() throws Exception {
        MovieScreens.signIn();
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        UiApiBu.hotmovie().openDetail(host, "s001", "");
        final MovieDetailActivity detail = mScreens.follow(host, MovieDetailActivity.class);
        MovieScreens.waitFor("the detail", () -> shows(detail, R.id.hm_hotmovie_moviedetail_layer, LAYER_CONTENT));
        // The collect control is the TitleElem_imgbtn in the detail page's titlebar.
        View collect = page(detail).titlebar().r2(TitleElem_imgbtn.class).getView();

        collect.performClick();
        // The collect counts as done once the server reports s001 as a favourite; only then is the
        // collect center opened.
        MovieScreens.waitFor("the collect", () -> isFavorite("s001"));
        OpUtils.peformOpBiz(host, UiAppDef.OpBizType.COLLECT_CENTER, null);
        final CollectActivity first = mScreens.follow(host, CollectActivity.class);
        MovieScreens.waitFor("the collected show", () -> shows(first, R.id.hm_collect_layer, LAYER_CONTENT)
                && listed(first, R.id.collect_recylerView) == 1);
        RecyclerView list = (RecyclerView) first.findViewById(R.id.collect_recylerView);
        // Each collect row carries its UserProgramDO as the view tag, so the show id and name are
        // read from it.
        UserProgramDO item = (UserProgramDO) list.getChildAt(0).getTag();
        assertEquals("s001", item.showId);
        assertEquals("Mountain Road", item.name);

        // the collections are the account's: after it signs out and in again they are still listed,
        // and the show's detail page marks it collected
        mScreens.finishAll();
        AcctykApiBu.api().ykLogin().logout();
        MovieScreens.signIn();
        host = mScreens.start(BaseActivity.class, null);
        OpUtils.peformOpBiz(host, UiAppDef.OpBizType.COLLECT_CENTER, null);
        final CollectActivity again = mScreens.follow(host, CollectActivity.class);
        MovieScreens.waitFor("the collected show", () -> listed(again, R.id.collect_recylerView) == 1);
        UiApiBu.hotmovie().openDetail(host, "s001", "");
        final MovieDetailActivity reopened = mScreens.follow(host, MovieDetailActivity.class);
        collect = page(reopened).titlebar().r2(TitleElem_imgbtn.class).getView();
        final ImageView mark = (ImageView) collect;
        // The mark counts as collected when its drawable was created from btn_is_collected, read
        // through the Robolectric shadow.
        MovieScreens.waitFor("the collected mark", () -> mark.getDrawable() != null
                && R.drawable.btn_is_collected == shadowOf(mark.getDrawable()).getCreatedFromResId());

        // A second tap on the same control uncollects: the server must drop s001, and the collect
        // center then shows its empty layer.
        collect.performClick();
        MovieScreens.waitFor("the uncollect", () -> !isFavorite("s001"));
        OpUtils.peformOpBiz(host, UiAppDef.OpBizType.COLLECT_CENTER, null);
        final CollectActivity second = mScreens.follow(host, CollectActivity.class);
        MovieScreens.waitFor("no collections", () -> shows(second, R.id.hm_collect_layer, LAYER_EMPTY));
    }

    @Test
    public void aShowAlreadyCollectedIsUncollectedByTheTapAfterSigningInFromTheCollectControl() throws Exception {
        MovieScreens.signIn();
        // The show is collected on the server while signed in, then the account signs out. The
        // detail page therefore opens signed out on a show the account already has.
        TvPublicPushUserFavoriteReq collected = new TvPublicPushUserFavoriteReq();
        collected.showId = "s001";
        assertTrue(MovieScreens.send(collected, TvPublicBooleanResultResp.class).result);
        AcctykApiBu.api().ykLogin().logout();

        BaseActivity host = mScreens.start(BaseActivity.class, null);
        UiApiBu.hotmovie().openDetail(host, "s001", "");
        final MovieDetailActivity detail = mScreens.follow(host, MovieDetailActivity.class);
        MovieScreens.waitFor("the detail", () -> shows(detail, R.id.hm_hotmovie_moviedetail_layer, LAYER_CONTENT));
        final ImageView mark = (ImageView) page(detail).titlebar().r2(TitleElem_imgbtn.class).getView();
        mark.performClick();
        // the user signs in from the sign-in screen the control opened
        Intent signIn = shadowOf(detail).getNextStartedActivity();
        ActivityController<YkLoginHelperActivity> helper = Robolectric.buildActivity(YkLoginHelperActivity.class, signIn).setup();
        try {
            MovieScreens.signIn();
            helper.pause().resume();
        } finally {
            helper.pause().stop().destroy();
        }
        // After sign-in the mark shows collected, so the earlier tap did not remove s001; only the
        // next tap uncollects it.
        MovieScreens.waitFor("the collected mark", () -> mark.getDrawable() != null
                && R.drawable.btn_is_collected == shadowOf(mark.getDrawable()).getCreatedFromResId());

        mark.performClick();
        MovieScreens.waitFor("the uncollect", () -> !isFavorite("s001"));
    }

    @Test
    public void aFailedCloudLeavesThePlayLogAndTheCollectionsEmpty() throws Exception {
        MovieScreens.signIn();
        // The server stops after sign-in, so both screens load against a server that no longer
        // answers.
        mServer.stop();
        BaseActivity host = mScreens.start(BaseActivity.class, null);

        OpUtils.peformOpBiz(host, UiAppDef.OpBizType.HISTORY_CENTER, null);
        final UserPlayLogActivity log = mScreens.follow(host, UserPlayLogActivity.class);
        MovieScreens.waitFor("the play log's empty layer", () -> shows(log, R.id.hm_history_layer, LAYER_EMPTY));

        OpUtils.peformOpBiz(host, UiAppDef.OpBizType.COLLECT_CENTER, null);
        final CollectActivity collections = mScreens.follow(host, CollectActivity.class);
        MovieScreens.waitFor("the collections' empty layer", () -> shows(collections, R.id.hm_collect_layer, LAYER_EMPTY));
        // A fresh server is started so that tearDown has one to stop.
        mServer = MtopStubServer.start(0);
    }

    /**
     * Queries the server directly with the current yktk, so the answer only holds while signed in.
     * Callers poll it because collect and uncollect reach the server after the tap.
     */
    private static boolean isFavorite(String showId) throws Exception {
        TvPublicIsFavoriteReq req = new TvPublicIsFavoriteReq();
        req.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
        req.showId = showId;
        return MovieScreens.send(req, TvPublicBooleanResultResp.class).result;
    }
}
