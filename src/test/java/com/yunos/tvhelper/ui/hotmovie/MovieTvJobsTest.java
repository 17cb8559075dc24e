/*
 * Runs the movie detail, device picker and danmaku screens against a local MtopStubServer for
 * cloud requests and a TvStandin on loopback for TV traffic. setUp gives each test a fresh server,
 * app init, a Wi-Fi report and a running TV. The tests then drive the screens through
 * MovieScreens. The TV side is checked by scanning the text packets TvStandin received, using
 * mediaSetOnTheTv, danmakuOnTheTv and launchedOnTheTv. tearDown undoes the sign-in, the TV link,
 * the screens, the TV and the server in that order, and finally clears the server property.
 */
package com.yunos.tvhelper.ui.hotmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.activity.DanmakuActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.DevpickerActivity;
import com.yunos.tvhelper.ui.trunk.jobs.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import mtopserver.MtopStubServer;

/**
 * The movie jobs that need the TV: pushing a movie to it (with no TV connected the detail page
 * sends the user to the device picker, and the push reaches the TV once it is picked; with the TV
 * linked the TV plays what the detail page pushes, a show or one of its episodes, and the page
 * follows what the TV reports; its danmaku switch turns the TV's danmaku on and off, its message
 * icon shows only while it is on and opens the danmaku screen, and a page opened again shows the
 * TV's state), and a danmaku written on the phone (sent to the cloud;
 * empty text is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class MovieTvJobsTest {
    /**
     * The index of the danmaku screen's LayerLayout layer that must be visible after a send
     * succeeds.
     */
    private static final int DANMAKU_LAYER_FINISH = 2;
    /**
     * The index of the layer that must be visible after blank text is sent.
     */
    private static final int DANMAKU_LAYER_EMPTY_WORD = 5;

    private MtopStubServer mServer;
    private TvStandin mTv;
    private final MovieScreens mScreens = new MovieScreens();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. The URL is published as a system property
        // before LegoApp.init2 runs.
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
        MovieScreens.wifiOn();
        // Loopback address with TvStandin's fixed port constants, so the TV from one test must be
        // stopped before the next test starts its own.
        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
    }

    @After
    public void tearDown() {
        // Only some tests sign in, so logout is called only when a sign-in is held.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().logout();
        }
        // The link is dropped before mTv.stop. This covers both tests that linked the TV and tests
        // that never did.
        IdcApiBu.api().idcComm().disconnectIf();
        mScreens.finishAll();
        mTv.stop();
        mServer.stop();
        // Cleared so later tests do not point at this stopped server.
        System.clearProperty("mtop.server.url");
    }

    /** Picks the stand-in TV in the device picker, as the user does. */
    private static void pickTheTv(Activity picker) throws Exception {
        final RecyclerView list = (RecyclerView) picker.findViewById(com.yunos.tvhelper.ui.trunk.R.id.devpicker_list);
        // The search button starts discovery. The list is expected to hold exactly one device, the
        // TvStandin.
        picker.findViewById(com.yunos.tvhelper.ui.trunk.R.id.devpicker_btn_search).performClick();
        MovieScreens.waitFor("the TV in the list", () -> list.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes UNSPECIFIED specs. The list is then laid out at 1000 by 2000 so its
        // row views exist and getChildAt(0) returns the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        // The click only starts the connection; the wait ends once the link is established.
        MovieScreens.waitFor("the connection", () -> IdcApiBu.api().idcComm().isEstablished());
    }

    @Test
    public void pushWithNoTvOpensThePickerAndReachesTheTvPickedThere() throws Exception {
        // A plain BaseActivity with no intent serves as the screen the detail page is opened from.
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        // The program id s001 is the one mediaSetOnTheTv later looks for in the TV's packets.
        UiApiBu.hotmovie().openDetail(host, "s001", "");
        final MovieDetailActivity detail = mScreens.follow(host, MovieDetailActivity.class);
        MovieScreens.waitFor("the push button", () -> {
            TextView label = (TextView) detail.findViewById(R.id.tv_opt_tv_text);
            return label != null && detail.getString(R.string.hm_movie_push_tv).equals(label.getText().toString());
        });
        // Nothing has been launched on the TV yet, so the launch found later must come from this
        // push.
        assertFalse(launchedOnTheTv("com.yunos.tv.immersive.yingshi"));

        // With no TV linked, this click leads to the device picker instead of a push.
        detail.findViewById(R.id.ll_push_tv).performClick();

        DevpickerActivity picker = mScreens.follow(detail, DevpickerActivity.class);
        pickTheTv(picker);
        // the player is launched on the TV with the movie the user pushed
        MovieScreens.waitFor("the launch on the TV", () -> launchedOnTheTv("com.yunos.tv.immersive.yingshi"));
        // s001 is expected to start at episode 1.
        MovieScreens.waitFor("the movie on the TV", () -> mediaSetOnTheTv("s001", "1"));
    }

    @Test
    public void pushWithTheTvLinkedPlaysOnTheTvAndTheDetailFollowsIt() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        UiApiBu.trunk().openDevpicker(host);
        pickTheTv(mScreens.follow(host, DevpickerActivity.class));
        // the linked TV's abilities come from the cloud
        MovieScreens.waitFor("the TV's abilities", () -> DevAbility.getInst().getAbilities().contains("online_proj"));

        // a movie, from its push button
        UiApiBu.hotmovie().openDetail(host, "s001", "");
        final MovieDetailActivity movie = mScreens.follow(host, MovieDetailActivity.class);
        MovieScreens.waitFor("the push button", () -> pushLabel(movie, R.string.hm_movie_push_tv));
        // The push row is visible here because the TV was linked before the page opened.
        assertEquals(View.VISIBLE, movie.findViewById(R.id.ll_push_tv).getVisibility());
        movie.findViewById(R.id.ll_push_tv).performClick();
        MovieScreens.waitFor("the movie on the TV", () -> mediaSetOnTheTv("s001", "1"));
        MovieScreens.waitFor("the playing label", () -> pushLabel(movie, R.string.hm_movie_push_is_playing));
        // the now-bar's now-playing panel
        final String nowPlaying = movie.getString(R.string.immersive_player_stat_playing) + " Mountain Road";
        // The expected text is the playing-status string, then a space, then the movie title.
        MovieScreens.waitFor("the now-bar", () -> Screens.withText(movie.getWindow().getDecorView(), nowPlaying) != null);
        MovieScreens.waitFor("the danmaku row", () -> movie.findViewById(R.id.barrage_switch) != null);
        // the danmaku switch, on then off, each reaching the TV, which reports its state back;
        // the message icon shows only while it is on, and opens the danmaku screen
        assertEquals(View.INVISIBLE, movie.findViewById(R.id.iv_barrage_msg).getVisibility());
        movie.findViewById(R.id.barrage_switch).performClick();
        // Both sides must agree: the TV received a toggle with isOpen true, and the program's own
        // immersive state reports danmaku on.
        MovieScreens.waitFor("danmaku on at the TV", () -> danmakuOnTheTv(true) && ImmersiveApiBu.api().imsv().isDanmakuToggleOn());
        assertEquals(View.VISIBLE, movie.findViewById(R.id.iv_barrage_msg).getVisibility());
        // Signed in before the message icon is clicked, and the test expects that click to open
        // DanmakuActivity.
        MovieScreens.signIn();
        movie.findViewById(R.id.iv_barrage_msg).performClick();
        final DanmakuActivity danmaku = mScreens.follow(movie, DanmakuActivity.class);
        // Waits 1.5 s of wall time with the looper running, so the TV's reports arrive while the
        // danmaku screen is open. The screen must still be open afterwards.
        final long later = System.currentTimeMillis() + 1500;
        MovieScreens.waitFor("the TV's next reports", () -> System.currentTimeMillis() > later);
        assertFalse(danmaku.isFinishing());
        // Destroys the host, detail and danmaku screens. The TV link and the TV's danmaku state
        // remain.
        mScreens.finishAll();
        // the page opened again shows the switch as the TV has it, and turns it off there
        host = mScreens.start(BaseActivity.class, null);
        UiApiBu.hotmovie().openDetail(host, "s001", "");
        final MovieDetailActivity again = mScreens.follow(host, MovieDetailActivity.class);
        // Nothing on this new page was clicked, so a checked switch can only reflect the state the
        // TV holds.
        MovieScreens.waitFor("the switch on", () -> again.findViewById(R.id.barrage_switch) != null
                && ((CompoundButton) again.findViewById(R.id.barrage_switch)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_barrage_msg).getVisibility());
        again.findViewById(R.id.barrage_switch).performClick();
        // Only the TV's packet is checked here; the icon is checked right after.
        MovieScreens.waitFor("danmaku off at the TV", () -> danmakuOnTheTv(false));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_barrage_msg).getVisibility());
        mScreens.finishAll();

        // a series' second episode, from its episode list
        host = mScreens.start(BaseActivity.class, null);
        // s003 is a series, so its page shows an episode list.
        UiApiBu.hotmovie().openDetail(host, "s003", "");
        final MovieDetailActivity series = mScreens.follow(host, MovieDetailActivity.class);
        // At least two rows must exist before the row at index 1 is clicked.
        MovieScreens.waitFor("the episodes", () -> {
            RecyclerView episodes = (RecyclerView) series.findViewById(R.id.movie_detail_sequence_recylerView);
            return episodes != null && episodes.getChildCount() > 1;
        });
        RecyclerView episodes = (RecyclerView) series.findViewById(R.id.movie_detail_sequence_recylerView);
        // Index 1 is the second episode row, and its sequence_container takes the click; no push
        // button is used.
        episodes.getChildAt(1).findViewById(R.id.sequence_container).performClick();
        // s003 is expected to start at episode 2.
        MovieScreens.waitFor("the episode on the TV", () -> mediaSetOnTheTv("s003", "2"));
        MovieScreens.waitFor("the playing label", () -> pushLabel(series, R.string.hm_movie_push_is_playing));
        // a page opened while the TV's danmaku is off shows the switch off and no message icon
        MovieScreens.waitFor("the danmaku row", () -> series.findViewById(R.id.iv_barrage_msg) != null);
        // Off, because the TV's danmaku was turned off earlier in this test.
        assertFalse(((CompoundButton) series.findViewById(R.id.barrage_switch)).isChecked());
        assertEquals(View.INVISIBLE, series.findViewById(R.id.iv_barrage_msg).getVisibility());
    }

    @Test
    public void aSignedInPushReachesTheTvWhenThePlayLogCannotBeFetched() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        UiApiBu.trunk().openDevpicker(host);
        pickTheTv(mScreens.follow(host, DevpickerActivity.class));
        MovieScreens.waitFor("the TV's abilities", () -> DevAbility.getInst().getAbilities().contains("online_proj"));
        // This time the user is signed in before the push.
        MovieScreens.signIn();
        UiApiBu.hotmovie().openDetail(host, "s001", "");
        final MovieDetailActivity movie = mScreens.follow(host, MovieDetailActivity.class);
        MovieScreens.waitFor("the push button", () -> pushLabel(movie, R.string.hm_movie_push_tv));

        // the cloud can't be reached any more, so the online play log fails
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("mtop.server.url", "http://127.0.0.1:" + free.getLocalPort());
        }
        // The push must reach the TV even though the cloud cannot be reached.
        movie.findViewById(R.id.ll_push_tv).performClick();
        MovieScreens.waitFor("the movie on the TV", () -> mediaSetOnTheTv("s001", "1"));
    }

    /**
     * True only when the push label exists and shows the given string resource; the label can be
     * absent while the page is still building.
     */
    private static boolean pushLabel(Activity detail, int text) {
        TextView label = (TextView) detail.findViewById(R.id.tv_opt_tv_text);
        return label != null && detail.getString(text).equals(label.getText().toString());
    }

    @Test
    public void danmakuGoesToTheCloudAndEmptyTextIsRefused() throws Exception {
        BaseActivity host = mScreens.start(BaseActivity.class, null);
        UiApiBu.trunk().openDevpicker(host);
        pickTheTv(mScreens.follow(host, DevpickerActivity.class));

        // Opens the danmaku screen directly with a title, without a detail page.
        DanmakuActivity.open(host, "Mountain Road");
        DanmakuActivity danmaku = mScreens.follow(host, DanmakuActivity.class);
        final LayerLayout layers = (LayerLayout) danmaku.findViewById(R.id.danmaku_send_layer);
        EditText text = (EditText) danmaku.findViewById(R.id.send_edt);

        // Three spaces count as empty text, so the empty-word layer shows and nothing is sent.
        text.setText("   ");
        // onEditorAction with IME_ACTION_SEND acts like pressing the keyboard's send key.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(View.VISIBLE, layers.getLayer(DANMAKU_LAYER_EMPTY_WORD).getVisibility());
        // The condition is true at once, so this only runs one 20 ms looper step before the server
        // table is read.
        MovieScreens.waitFor("nothing sent", () -> true);
        // The server's danmus table holds every danmaku the cloud received, so zero means the
        // blank text was never sent.
        assertEquals(0, mServer.table("danmus").size());

        text.setText("what a view");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MovieScreens.waitFor("the sent danmaku", () ->
                layers.getLayer(DANMAKU_LAYER_FINISH).getVisibility() == View.VISIBLE);
        // Exactly one entry, holding the typed text as its content.
        assertEquals(1, mServer.table("danmus").size());
        assertEquals("what a view", mServer.table("danmus").getJSONObject(0).getString("content"));
        // A successful send empties the text box.
        assertTrue(text.getText().length() == 0);
    }

    /** The TV's player was given this program, starting at this episode. */
    private boolean mediaSetOnTheTv(String programId, String sequenceId) {
        // receivedText holds every text packet the TV got, so a match in any of them counts,
        // including earlier pushes.
        for (String packet : mTv.receivedText()) {
            // messageType sits at the outer JSON level, while programId and sequenceId appear with
            // every quote preceded by a backslash, as in a JSON string nested inside the packet.
            // For s001 at episode 1, both the escaped programId s001 and the escaped sequenceId 1
            // must be present.
            if (packet.contains("\"messageType\":\"setMedia\"") && packet.contains("\\\"programId\\\":\\\"" + programId + "\\\"")
                    && packet.contains("\\\"sequenceId\\\":\\\"" + sequenceId + "\\\"")) {
                return true;
            }
        }
        return false;
    }

    private boolean danmakuOnTheTv(boolean on) {
        for (String packet : mTv.receivedText()) {
            // isOpen is matched without quotes, as a JSON boolean written true or false.
            if (packet.contains("\"messageType\":\"danmakuToggle\"") && packet.contains("\"isOpen\":" + on)) {
                return true;
            }
        }
        return false;
    }

    private boolean launchedOnTheTv(String service) {
        for (String packet : mTv.receivedText()) {
            // A plain substring match of the service name against each packet.
            if (packet.contains(service)) {
                return true;
            }
        }
        return false;
    }
}
