/*
 * Runs the app's OkHttp wrapper and a retry interceptor against an HttpServer on loopback with
 * fixed routes: /named returns a valid object, /nameless returns JSON without a name, and /broken
 * returns a 500. The looper is paused, so callbacks posted to the main thread run only when
 * waitFor idles it. setUp creates the shared OkHttp instance only if none exists, and tearDown
 * frees it.
 */
package com.yunos.tvhelper.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import com.yunos.tv.common.http.HttpRequestManager;
import com.yunos.tv.yingshi.boutique.OrangeControlRetryOKHttpInterceptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;

/** Requests through the app's HTTP client, answered by a server on this machine. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OkHttpTest {

    /**
     * checkValid is false when no name was parsed, so the /nameless body yields an object that
     * fails this check.
     */
    public static class NameDo implements OkHttpDef.IOkHttpDo {
        public String name;

        @Override
        public boolean checkValid() {
            return null != name;
        }
    }

    private HttpServer mServer;
    private String mBase;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Routes are registered before the server starts.
        serve("/named", 200, "{\"name\":\"tv\"}");
        serve("/nameless", 200, "{\"other\":1}");
        serve("/broken", 500, "oops");
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
        // The guard keeps a second instance from being created when one is still present.
        if (!OkHttp.haveInst()) {
            OkHttp.createInst();
        }
    }

    @After
    public void tearDown() {
        OkHttp.freeInstIf();
        mServer.stop(0);
    }

    private void serve(String path, int code, String body) {
        mServer.createContext(path, ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
    }

    private Request req(String path) {
        return new Request.Builder().url(mBase + path).build();
    }

    /** Runs main-thread posts until done holds or 5 s pass. */
    private static void waitFor(AtomicReference<Boolean> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The loop ends on true or after 5 s; callers assert done afterwards, so a timeout
        // surfaces as an assertion failure.
        while (!Boolean.TRUE.equals(done.get()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // With the looper paused, posted callbacks run only on this idle.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records the parsed object and flags completion, so a null resp with done true means the
     * callback ran with null.
     */
    private static class FastCb implements OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb<NameDo> {
        final AtomicReference<Boolean> done = new AtomicReference<>(false);
        NameDo resp;

        @Override
        public void onHttpResp(Request req, NameDo r) {
            resp = r;
            done.set(true);
        }

        @Override
        public Class<NameDo> getRespCls() {
            return NameDo.class;
        }
    }

    @Test
    public void validBodyReachesCallbackParsed() throws Exception {
        FastCb cb = new FastCb();
        OkHttp.getInst().request(req("/named"), cb);
        waitFor(cb.done);

        assertTrue(cb.done.get());
        assertEquals("tv", cb.resp.name);
    }

    @Test
    public void invalidObjectAndHttpErrorGiveNull() throws Exception {
        FastCb invalid = new FastCb();
        OkHttp.getInst().request(req("/nameless"), invalid);
        waitFor(invalid.done);
        assertTrue(invalid.done.get());
        // The object parsed but failed checkValid, so the callback ran with null.
        assertNull(invalid.resp);

        final AtomicReference<Boolean> done = new AtomicReference<>(false);
        // The first slot starts as "unset" so assertNull proves the callback wrote null.
        final Object[] got = {"unset", null};
        OkHttp.getInst().request(req("/broken"), new OkHttpDef.IOkHttpCb.IOkHttpJsonCb() {
            @Override
            public void onHttpResp(Request r, JSONObject json, Object userData) {
                got[0] = json;
                got[1] = userData;
                done.set(true);
            }
        }, "tag");
        waitFor(done);
        assertNull(got[0]);
        // The user data given with the request comes back even when the HTTP status is an error.
        assertEquals("tag", got[1]);
    }

    @Test
    public void canceledRequestIsNotDelivered() throws Exception {
        FastCb cb = new FastCb();
        OkHttp.getInst().request(req("/named"), cb);
        // Cancel is called before the main looper is idled, so the first response cannot have been
        // delivered yet.
        OkHttp.getInst().cancel(cb);
        assertTrue(OkHttp.getInst().getReqStat(cb).isCanceling());

        // Another request made meanwhile still arrives.
        FastCb other = new FastCb();
        OkHttp.getInst().request(req("/named"), other);
        waitFor(other.done);
        // The extra 100 ms sleep and idle give the canceled request time to answer, so assertFalse
        // shows it was withheld rather than late.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(other.done.get());
        assertFalse(cb.done.get());
    }

    @Test
    public void retryTimeoutLeavesOtherCallsOfTheDefaultClientAlone() throws Exception {
        // /late answers only after 500 ms, so the enqueued call is still in flight while the
        // interceptor runs.
        mServer.createContext("/late", ex -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // answer now
            }
            byte[] b = "late".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/late";
        final AtomicReference<String> got = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // A real call through the default client is enqueued first, so it is pending during the
        // interceptor's timeout.
        HttpRequestManager.getDefaultHttpClient().newCall(new okhttp3.Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        got.set("failed: " + e);
                        done.countDown();
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        got.set(response.body().string());
                        done.countDown();
                    }
                });

        final okhttp3.Request timedOut = new okhttp3.Request.Builder().url(url).build();
        // In the proxy Chain, request() returns timedOut and every other method, proceed included,
        // throws SocketTimeoutException, imitating an attempt that timed out.
        Interceptor.Chain chain = (Interceptor.Chain) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) {
                        return timedOut;
                    }
                    throw new SocketTimeoutException("read timed out");
                });
        try {
            new OrangeControlRetryOKHttpInterceptor().intercept(chain);
        } catch (SocketTimeoutException expected) {
            // a loopback URL gets a single attempt
        }

        // The enqueued call must still complete with "late" within 5 s, showing the interceptor's
        // timeout handling did not disturb other calls of the default client.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("late", got.get());
    }
}
