/*
 * Drives the actor screens in Robolectric against an MtopStubServer that each test starts for
 * itself. setUp points the mtop.server.url property at that server before LegoApp.init2 runs. Each
 * test opens a screen from a plain BaseActivity host and uses mScreens.follow to pick up the
 * activity the previous step started. It polls with MovieScreens.waitFor, because pages fill from
 * the server after they start. The layer constants index a LayerLayout, where layer 0 is the empty
 * state and layer 2 the loaded content.
 */
package com.yunos.tvhelper.ui.hotmovie;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.activity.ActorActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieActorActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.adapter.RelateActorListAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.ArtistDO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import mtopserver.MtopStubServer;

/**
 * From a movie's cast to the actor pages: the detail page's cast row opens the movie-actor page,
 * a related-actor item opens the actor page, each filled from the cloud-API stand-in; a work on
 * the movie-actor page opens its detail; an actor the cloud doesn't know leaves the page on its
 * empty layer.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieActorScreensTest {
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
        // Screens are finished before the server stops, and the property is cleared last so the
        // next setUp sets it afresh.
        mScreens.finishAll();
        mServer.stop();
        System.clearProperty("mtop.server.url");
    }

    /**
     * Null-safe because findViewById returns null until the layout is in place; a false result
     * just lets waitFor poll again.
     */
    private static boolean shows(LayerLayout layers, int layer) {
        return layers != null && layers.getLayer(layer).getVisibility() == View.VISIBLE;
    }

    @Test
    public void castOpensTheMovieActorPageAndARelatedActorTheActorPage() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        UiApiBu.hotmovie().openDetail(host, "s001", "");
        final MovieDetailActivity detail = mScreens.follow(host, MovieDetailActivity.class);

        // The cast list fills only after the server answers, so the click waits until at least one
        // row exists.
        MovieScreens.waitFor("the cast row", () -> {
            RecyclerView cast = (RecyclerView) detail.findViewById(R.id.movie_detail_actor_recylerView);
            return cast != null && cast.getChildCount() > 0;
        });
        RecyclerView cast = (RecyclerView) detail.findViewById(R.id.movie_detail_actor_recylerView);
        cast.getChildAt(0).performClick();

        final MovieActorActivity movieActor = mScreens.follow(detail, MovieActorActivity.class);
        // The movie-actor page counts as loaded once its LayerLayout shows the content layer.
        MovieScreens.waitFor("the movie-actor page", () ->
                shows((LayerLayout) movieActor.findViewById(R.id.movie_actor_layer), LAYER_CONTENT));

        // a related actor, as RelateActorListAdapter lists it on that page
        ArtistDO related = new ArtistDO();
        related.personId = "a1";
        related.name = "Li Wei";
        // The adapter is driven by hand: a holder is created under a throwaway FrameLayout parent
        // and bound at position 0. The click on its item view then goes through the view the
        // adapter builds, with the movie-actor page as its context.
        RelateActorListAdapter adapter = new RelateActorListAdapter(movieActor, Collections.singletonList(related));
        RecyclerView.ViewHolder item = adapter.onCreateViewHolder(new FrameLayout(movieActor), 0);
        adapter.onBindViewHolder((RelateActorListAdapter.RelateActorViewHolder) item, 0);
        item.itemView.performClick();

        final ActorActivity actor = mScreens.follow(movieActor, ActorActivity.class);
        // The actor page is ready once its name field shows the related actor's name; it must then
        // label the person with the actor string resource.
        MovieScreens.waitFor("the actor page", () -> {
            TextView name = (TextView) actor.findViewById(R.id.actor_detail_name);
            return name != null && "Li Wei".equals(name.getText().toString());
        });
        assertEquals(movieActor.getString(R.string.actor),
                ((TextView) actor.findViewById(R.id.actor_detail_identify)).getText().toString());
    }

    @Test
    public void aWorkOnTheMovieActorPageOpensItsDetail() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        MovieActorActivity.open(host, "a1");
        final MovieActorActivity movieActor = mScreens.follow(host, MovieActorActivity.class);
        // Waits for more than one child so that index 1 exists. The detail opened by that click
        // counts as loaded when its title matches the name the server gives the work.
        MovieScreens.waitFor("the works", () -> {
            RecyclerView works = (RecyclerView) movieActor.findViewById(R.id.actor_movies_recyclerview);
            return works != null && works.getChildCount() > 1;
        });
        ((RecyclerView) movieActor.findViewById(R.id.actor_movies_recyclerview)).getChildAt(1).performClick();

        final MovieDetailActivity detail = mScreens.follow(movieActor, MovieDetailActivity.class);
        MovieScreens.waitFor("the work's detail", () -> {
            TextView name = (TextView) detail.findViewById(R.id.tv_movie_name);
            return name != null && "Iron River".equals(name.getText().toString());
        });
    }

    @Test
    public void unknownActorLeavesTheActorPageEmpty() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        // An id the server has no actor for, opened with the role "actor".
        ActorActivity.open(host, "nobody", "actor");
        final ActorActivity actor = mScreens.follow(host, ActorActivity.class);

        MovieScreens.waitFor("the empty layer", () ->
                shows((LayerLayout) actor.findViewById(R.id.hm_actor_staff_layer), LAYER_EMPTY));
    }
}
