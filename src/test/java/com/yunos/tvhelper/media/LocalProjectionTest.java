package com.yunos.tvhelper.media;

import static com.yunos.tvhelper.media.MediaTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.localprojection.api.ILprojApi;
import com.yunos.tvhelper.localprojection.api.LprojApiBu;
import com.yunos.tvhelper.localprojection.api.LprojPublic;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Projection to the TV: once the link to the TV stand-in is up, LprojBizBu talks to the TV's
 * media player on the port the TV announced; the TV loads the file from the program's own media
 * server on loopback and reports its state back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalProjectionTest {
    private static final String TV_HOST = "127.0.0.1";

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private TvStandin mTv;
    private MediaServer mServer;
    /**
     * Collects every projection callback for the tests to wait on.
     */
    private final States mStates = new States();

    @Before
    public void setUp() throws Exception {
        mTv = new TvStandin(TV_HOST, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        MediaTestUtil.ensureBundles("com.yunos.tvhelper.idc.api.IdcApiBu",
                "com.yunos.tvhelper.idc.biz.IdcBizBu",
                "com.yunos.tvhelper.localprojection.api.LprojApiBu",
                "com.yunos.tvhelper.localprojection.biz.LprojBizBu");
        IdcApiBu.api().idcComm().connect(TV_HOST, TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        waitFor(() -> IdcApiBu.api().idcComm().isEstablished());
        // The projection manager depends on the link, so it is awaited only after the link is up.
        waitFor(() -> api().haveProjMgr());
        api().projection().registerStateListener(mStates);
        mServer = new MediaServer();
    }

    @After
    public void tearDown() {
        // In losingTheLinkDropsTheProjection the manager is already gone by now, so the listener
        // cannot be unregistered.
        if (api().haveProjMgr()) {
            api().projection().unregisterStateListener(mStates);
        }
        mServer.stopHttpServer();
        IdcApiBu.api().idcComm().disconnectIf();
        MediaTestUtil.unloadBundles();
        mTv.stop();
    }

    private static ILprojApi api() {
        return LprojApiBu.api();
    }

    /** A file of n bytes, published in the content tree as node id. */
    private String publish(String id, int n) throws Exception {
        // The file is named after the node id and holds n zero bytes; the returned URL ends in
        // that id, for example "/video-item-7".
        File f = mTmp.newFile(id + ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[n]);
        }
        ContentTree.addNode(id, new ContentNode(id, new MediaItem(id, "1", id, null), f.getPath()));
        return "http://" + TV_HOST + ":" + mServer.getHttpPort() + "/" + id;
    }

    @Test
    public void projectedVideoIsServedAndPlaysOnTheTv() throws Exception {
        assertTrue(api().isAvailable());
        String url = publish("video-item-7", 40000);

        api().projection().setMedia(LprojPublic.MediaContentType.VIDEO, url, "holiday", null);
        waitFor(() -> mStates.events.contains("playing"));

        // The first callback must be onPrepared, before any loading or playing.
        assertEquals("prepared", mStates.events.get(0));
        assertTrue(mTv.projectionLog().contains("POST /setmedia"));
        assertTrue(mTv.projectionLog().contains("fetched " + url + " 40000"));

        api().projection().pause();
        waitFor(() -> mStates.events.contains("paused"));
        api().projection().stop();
        waitFor(() -> mTv.projectionLog().contains("POST /stop"));
    }

    @Test
    public void fileTheServerDoesNotHoldEndsInPlayerError() {
        // No node is published under this id, so the server cannot hand the file out and the TV's
        // fetch fails.
        String url = "http://" + TV_HOST + ":" + mServer.getHttpPort() + "/video-item-404";

        api().projection().setMedia(LprojPublic.MediaContentType.VIDEO, url, "gone", null);
        waitFor(() -> !mStates.errors.isEmpty());

        assertEquals(LprojPublic.ErrorType.PLAYER_ERROR, mStates.errors.get(0));
        assertTrue(mTv.projectionLog().contains("fetch failed " + url));
        assertFalse(mStates.events.contains("playing"));
    }

    @Test
    public void serverInfoComesBackFromTheTv() throws Exception {
        api().projection().setMedia(LprojPublic.MediaContentType.VIDEO, publish("video-item-8", 10), "v", null);
        waitFor(() -> mStates.events.contains("playing"));

        api().projection().requestServerInfo();
        waitFor(() -> null != mStates.serverInfo);

        assertEquals("TV stand-in", mStates.serverInfo.get("display_name"));
        assertEquals("1.0", mStates.serverInfo.get("protocol_vers"));
    }

    @Test
    public void projectingAfterSwitchingToAnotherTvPlaysOnThatTv() throws Exception {
        api().projection().setMedia(LprojPublic.MediaContentType.VIDEO, publish("video-item-9", 10), "first", null);
        waitFor(() -> mStates.events.contains("playing"));
        // Cleared so that the wait below only sees events of the second projection.
        mStates.events.clear();
        String url = publish("video-item-10", 10);

        // another TV (the stand-in by another name) is chosen while the first projection runs
        api().projection().setServerInfo("localhost", TvStandin.PROJ_PORT);
        api().projection().setMedia(LprojPublic.MediaContentType.VIDEO, url, "second", null);
        waitFor(() -> mStates.events.contains("playing"));

        assertTrue(mTv.projectionLog().contains("fetched " + url + " 10"));
        assertTrue(mStates.errors.isEmpty());
    }

    @Test
    public void noPlayerOnThePortReportsConnectFailed() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, leaving a port that nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        api().projection().setServerInfo(TV_HOST, closedPort);

        api().projection().setMedia(LprojPublic.MediaContentType.IMAGE, "http://x/y", "y", null);
        waitFor(() -> !mStates.errors.isEmpty());

        assertEquals(LprojPublic.ErrorType.CONNECT_FAILED, mStates.errors.get(0));
    }

    @Test
    public void losingTheLinkDropsTheProjection() {
        IdcApiBu.api().idcComm().disconnectIf();
        // Dropping the link takes the projection manager down with it.
        waitFor(() -> !api().haveProjMgr());

        assertFalse(api().isAvailable());
    }

    /**
     * Records callbacks in arrival order; serverInfo stays null until the TV answers
     * requestServerInfo.
     */
    private static class States implements LprojPublic.IStateListener {
        final List<String> events = new ArrayList<>();
        final List<LprojPublic.ErrorType> errors = new ArrayList<>();
        Map<String, String> serverInfo;

        @Override public void onPrepared() { events.add("prepared"); }
        @Override public void onLoading() { events.add("loading"); }
        @Override public void onPlaying() { events.add("playing"); }
        @Override public void onPaused() { events.add("paused"); }
        @Override public void onCompleted() { events.add("completed"); }
        @Override public void onStopped() { events.add("stopped"); }
        @Override public void onOccupied() { events.add("occupied"); }
        @Override public void onError(LprojPublic.ErrorType error) { errors.add(error); }
        @Override public void onServerInfo(Map<String, String> info) { serverInfo = info; }
        /**
         * Playback info is not checked by these tests, so it is dropped.
         */
        @Override public void onPlaybackInfo(String state, int volume, int duration, int position) { }
    }
}
