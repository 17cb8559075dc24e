/*
 * Starts a local MtopStubServer on a free port for each test and points requests at it through the
 * mtop.server.url system property. It then builds the TaidMgr, TvhSysinfoUtil and Mtoper
 * singletons in that order, and tearDown frees them in the reverse order. Each test sends a
 * request through Mtoper's IMtoper with a Result listener and spins the main looper until the
 * listener reports done. It then checks the error, the data source, the thread the callback ran
 * on, and whether the request is still pending. Other cases stop the server, name an API the
 * server does not know, cancel a request, or serve a truncated JSON body from a throwaway
 * HttpServer.
 */
package com.yunos.tvhelper.support;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoCfg;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.biz.mtop.Mtoper;
import com.yunos.tvhelper.support.biz.mtop.TvhSysinfoUtil;
import com.yunos.tvhelper.support.biz.taid.TaidMgr;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchReq;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchResp;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaGetLocalAppsReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaGetLocalAppsResp;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import mtopserver.MtopStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests through MtopPublic's IMtoper, the mtop client stand-in and the local stand-in server.
 * A plain Application keeps the app's own start out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MtopPublicTest {
    /**
     * The server is started in setUp and stopped in tearDown; some tests also stop it partway
     * through to cut the network.
     */
    private MtopStubServer mServer;

    /** A request the server has no entry for. */
    public static class NoSuchApiReq extends MtopPublic.MtopBaseReq {
        /**
         * These public instance fields carry the API name, version and session/ecode flags of the
         * request, and this API name has no entry on the server.
         */
        public String API_NAME = "mtop.yunos.test.nosuchapi";
        public String VERSION = "1.0";
        public boolean NEED_ECODE = false;
        public boolean NEED_SESSION = false;

        @Override
        public boolean checkValidMtopDo() {
            // The request always reports itself as valid, so the error the test expects is
            // ERR_MTOP_API and not a local rejection.
            return true;
        }
    }

    /**
     * One Result records the outcome of one request; await polls only mDone, which either callback
     * sets, and mResp stays null after a failure.
     */
    private static class Result<T extends MtopPublic.IMtopDo> implements MtopPublic.IMtopListener<T> {
        T mResp;
        MtopPublic.MtopDataSource mSrc;
        MtopPublic.MtopErr mErr;
        boolean mDone;
        boolean mOnMainThread;

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, T resp, MtopPublic.MtopDataSource dataSrc) {
            mResp = resp;
            mSrc = dataSrc;
            mDone = true;
            // The main-looper check is taken inside the callback, so it records the thread the
            // answer was delivered on; a thread with no looper gives false.
            mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            mErr = err;
            mDone = true;
            mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        // With port 0 the system picks a free port, and url() gives the address the property must
        // carry.
        mServer = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", mServer.url());
        // instances another test left behind
        tearDownSupport();
        // These instances are created in this order, and tearDownSupport frees them in the reverse
        // order.
        TaidMgr.createInst();
        TvhSysinfoUtil.createInst();
        Mtoper.createInst();
    }

    @After
    public void tearDown() {
        tearDownSupport();
        mServer.stop();
        // The property is cleared so that later test classes do not read this server's URL.
        System.clearProperty("mtop.server.url");
    }

    private static void tearDownSupport() {
        // Called before creation in setUp and after each test, so a leftover from either side is
        // freed before new instances are made.
        Mtoper.freeInstIf();
        TvhSysinfoUtil.freeInstIf();
        TaidMgr.freeInstIf();
    }


    /**
     * Polls for at most 15 seconds, idling the main looper every 20 ms, because the callbacks are
     * delivered on the main looper, which under Robolectric runs posted work only when the test
     * idles it.
     */
    private static void await(Result<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!result.mDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the deadline passes without either callback, the test fails with "no answer".
        assertTrue("no answer", result.mDone);
    }

    private static MtopPublic.IMtoper mtop() {
        return Mtoper.getInst();
    }

    @Test
    public void abilitySearchIsAnsweredForTheDeviceModel() throws Exception {
        MtopTaAbilitySearchReq req = new MtopTaAbilitySearchReq();
        // The assertions on "gamestore" and local_app_install depend on what the server returns
        // for this device model.
        req.dev_model = "MagicBox_M17";
        Result<MtopTaAbilitySearchResp> result = new Result<>();
        mtop().sendReq(req, MtopTaAbilitySearchResp.class, result);
        assertTrue(mtop().isPendingReq(result));
        await(result);

        assertNull(result.mErr);
        assertTrue(result.mOnMainThread);
        // The answer came from the server and not from the cache.
        assertEquals(MtopPublic.MtopDataSource.NETWORK, result.mSrc);
        assertTrue(result.mResp.supportAbility.contains("gamestore"));
        assertEquals("enable", result.mResp.config.local_app_install);
        assertFalse(mtop().isPendingReq(result));
    }

    @Test
    public void cachedAnswerServesWhenTheServerIsDown() throws Exception {
        Result<MtopTaGetLocalAppsResp> first = new Result<>();
        mtop().sendReq(new MtopTaGetLocalAppsReq(), MtopTaGetLocalAppsResp.class, first);
        await(first);
        assertNull(first.mErr);
        assertFalse(first.mResp.banner.isEmpty());

        // With the server down, a fresh send fails with ERR_MTOP_NETWORK instead of answering from
        // the cache.
        mServer.stop();
        Result<MtopTaGetLocalAppsResp> second = new Result<>();
        mtop().sendReq(new MtopTaGetLocalAppsReq(), MtopTaGetLocalAppsResp.class, second);
        await(second);
        assertEquals(MtopPublic.MtopErr.ERR_MTOP_NETWORK, second.mErr);

        Result<MtopTaGetLocalAppsResp> cached = new Result<>();
        // tryGetCachedResp is checked with no await, so its listener must have run before the call
        // returns.
        mtop().tryGetCachedResp(new MtopTaGetLocalAppsReq(), MtopTaGetLocalAppsResp.class, cached);
        assertEquals(MtopPublic.MtopDataSource.CACHE, cached.mSrc);
        // The cached body is the one the first request received, which the matching first banner
        // title shows.
        assertEquals(first.mResp.banner.get(0).title, cached.mResp.banner.get(0).title);
    }

    @Test
    public void cancelledRequestIsNotHeard() throws Exception {
        Result<MtopTaAbilitySearchResp> cancelled = new Result<>();
        Result<MtopTaAbilitySearchResp> other = new Result<>();
        mtop().sendReq(new MtopTaAbilitySearchReq(), MtopTaAbilitySearchResp.class, cancelled);
        // The request is cancelled before the main looper is idled at all, so no answer for it can
        // have been delivered yet.
        mtop().cancelReqIf(cancelled);
        // A second request gives the test something to wait on; by the time its answer arrives, an
        // answer to the cancelled request would have had time to arrive as well.
        mtop().sendReq(new MtopTaAbilitySearchReq(), MtopTaAbilitySearchResp.class, other);
        assertFalse(mtop().isPendingReq(cancelled));
        await(other);
        // One more idle runs anything still queued for the cancelled request before mDone is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(cancelled.mDone);
    }

    @Test
    public void unknownApiEndsInApiError() throws Exception {
        Result<MtopTaAbilitySearchResp> result = new Result<>();
        mtop().sendReq(new NoSuchApiReq(), MtopTaAbilitySearchResp.class, result);
        await(result);

        assertEquals(MtopPublic.MtopErr.ERR_MTOP_API, result.mErr);
        // Failures are delivered on the main thread, just like successes.
        assertTrue(result.mOnMainThread);
    }

    @Test
    public void serverDownEndsInNetworkError() throws Exception {
        // The server is stopped before sending, so the connection itself fails.
        mServer.stop();
        Result<MtopTaAbilitySearchResp> result = new Result<>();
        mtop().sendReq(new MtopTaAbilitySearchReq(), MtopTaAbilitySearchResp.class, result);
        await(result);

        assertEquals(MtopPublic.MtopErr.ERR_MTOP_NETWORK, result.mErr);
    }

    @Test
    public void malformedBodyEndsInInvalidResp() throws Exception {
        // Binds to the loopback address on a free port; a backlog of 0 leaves the queue length to
        // the system.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            // The body reports success in "ret" but stops right after the "supportAbility" key, so
            // the JSON cannot be parsed as a whole.
            byte[] body = "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"supportAbility\":".getBytes(StandardCharsets.UTF_8);
            // The declared length matches the truncated byte count, so the client receives exactly
            // this partial body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        broken.start();
        try {
            // This overrides the URL set in setUp for this test only; tearDown clears the
            // property.
            System.setProperty("mtop.server.url", "http://127.0.0.1:" + broken.getAddress().getPort());
            Result<MtopTaAbilitySearchResp> result = new Result<>();
            mtop().sendReq(new MtopTaAbilitySearchReq(), MtopTaAbilitySearchResp.class, result);
            await(result);

            assertEquals(MtopPublic.MtopErr.ERR_TVH_INVALID_RESP, result.mErr);
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            broken.stop(0);
        }
    }
}
