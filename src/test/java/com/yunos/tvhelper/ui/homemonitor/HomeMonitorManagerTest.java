/*
 * Runs the manager client against an HttpServer on the loopback interface. The server records each
 * request's raw query and answers with the current mCode and mBody, so a test shapes the answer by
 * changing these fields before calling. client() builds fresh keys and a client initialized
 * against that server. The key tests use SimpleEvdeTo directly and never touch the server.
 */
package com.yunos.tvhelper.ui.homemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.atomic.AtomicReference;

import evdeto.safehome.yunos.com.EvdeTo;
import evdeto.safehome.yunos.com.SimpleEvdeTo;
import evdeto.safehome.yunos.com.SimpleKeyStore;
import homesafe.yunos.com.ConstCode;
import homesafe.yunos.com.PagingResponseObj;
import managerclient.safehome.yunos.com.ManagerClientFactory;
import managerclient.safehome.yunos.com.ManagerClientInterface;

/**
 * The home monitor's device manager client: the TV boxes of an account come from the manager
 * (a local server here), a failed answer reaches the list as an error, and the device keys sign,
 * verify and encrypt as the manager expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeMonitorManagerTest {
    private HttpServer mServer;
    /**
     * Holds the raw query of the latest request only; each request overwrites it, so asserts see
     * the last call.
     */
    private final AtomicReference<String> mQuery = new AtomicReference<>();
    /**
     * Volatile because the server's handler thread reads these fields while the test thread writes
     * them.
     */
    private volatile int mCode = 200;
    /**
     * The default answer is status 0 with two records. deviceListComesFromTheManager relies on
     * this, and the other tests replace it.
     */
    private volatile String mBody = "{\"status\":0,\"kp\":\"kp1\",\"taobaoid\":\"tb1\",\"records\":"
            + "[{\"devid\":\"box1\",\"devname\":\"Living room\"},{\"devid\":\"box2\",\"devname\":\"Study\"}]}";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the server's default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mQuery.set(exchange.getRequestURI().getRawQuery());
            byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
            // For an empty mBody the length passed is 0, which HttpServer treats as chunked with
            // no fixed length; closing the stream then ends an empty body.
            exchange.sendResponseHeaders(mCode, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        // Contexts are registered before start so the first request already has a handler.
        mServer.start();
    }

    @After
    public void tearDown() {
        // stop(0) waits for no open exchange, so each test's server is gone before the next one is
        // created.
        mServer.stop(0);
    }

    private ManagerClientInterface client() throws Exception {
        EvdeTo keys = new SimpleEvdeTo(new SimpleKeyStore());
        keys.InitKey();
        ManagerClientInterface mc = ManagerClientFactory.CreateManagerClient();
        // Asserting OK here makes a setup failure fail at this point rather than in a later
        // assert.
        assertEquals(ConstCode.ErrCode_OK, mc.Init("127.0.0.1", mServer.getAddress().getPort(), null, keys));
        return mc;
    }

    @Test
    public void deviceListComesFromTheManager() throws Exception {
        // An array is used because the anonymous callback cannot assign locals. Because the
        // asserts read it straight after the call, the callback must have run before the call
        // returns.
        final Object[] result = new Object[2];
        client().GetTaobaoIDDevList("tb1", "tok", "taobao", new ManagerClientInterface.GetTaobaoIDDevListProcessor() {
            @Override
            public void OnDevListResult(int status, Object devList) {
                result[0] = status;
                result[1] = devList;
            }
        });
        assertEquals(ConstCode.ErrCode_OK, result[0]);
        PagingResponseObj list = (PagingResponseObj) result[1];
        assertEquals(2, list.getRecords().size());
        assertEquals("box1", list.getRecords().get(0).get("devid"));
        assertEquals("kp1", list.getKp());
        // The query is checked only for these substrings, so parameter order and any extra
        // parameters do not matter.
        assertTrue(mQuery.get().contains("action=get_taobaoid_monitor_list"));
        assertTrue(mQuery.get().contains("taobaoid=tb1"));
    }

    @Test
    public void failedAnswerIsAnErrorWithoutList() throws Exception {
        // Only the status code changes; the body is still the valid default, so the error must
        // come from the 500.
        mCode = 500;
        // The second slot starts as "unset" so assertNull proves the callback itself wrote null,
        // rather than never running.
        final Object[] result = new Object[]{null, "unset"};
        int ret = client().GetTaobaoIDDevList("tb1", "tok", "taobao", new ManagerClientInterface.GetTaobaoIDDevListProcessor() {
            @Override
            public void OnDevListResult(int status, Object devList) {
                result[0] = status;
                result[1] = devList;
            }
        });
        // Both the returned code and the callback's status must carry the error.
        assertEquals(ConstCode.ErrCode_Unkown_Exception, ret);
        assertEquals(ConstCode.ErrCode_Unkown_Exception, result[0]);
        assertNull(result[1]);
    }

    @Test
    public void anEmptyAnswerToAnUnbindIsAnError() throws Exception {
        mBody = "";
        // The result starts at OK so the assert can only pass if the callback reported the error.
        final int[] result = {ConstCode.ErrCode_OK};
        client().userUnbindDevice("box1", "tb1", "tok", "taobao", (status, devId) -> result[0] = status);
        assertEquals(ConstCode.ErrCode_Unkown_Exception, result[0]);
    }

    @Test
    public void deviceKeysSignVerifyAndEncrypt() throws Exception {
        EvdeTo keys = new SimpleEvdeTo(new SimpleKeyStore());
        keys.InitKey();
        byte[] data = "westlake:box1".getBytes(StandardCharsets.UTF_8);
        String sign = keys.Sign(data);
        assertTrue(keys.Verify(data, sign));
        assertFalse(keys.Verify("other".getBytes(StandardCharsets.UTF_8), sign));

        // 300 bytes is more than the 256-byte modulus of the 2048-bit key checked in the next
        // test. A full-length round trip therefore needs the data handled in more than one block.
        byte[] longMsg = new byte[300];
        for (int i = 0; i < longMsg.length; i++) {
            // The cast wraps, so the bytes run 0 to 127, then -128 to -1, then 0 to 43.
            longMsg[i] = (byte) i;
        }
        assertEquals(300, keys.DecryptByPrivateKey(keys.EncryptByPublicKey(longMsg)).length);
        // Covers the opposite direction: encrypt with the private key, decrypt with the public
        // one.
        assertEquals("hello", new String(keys.DecryptByPublicKey(keys.EncryptByPrivateKey("hello".getBytes()))));
    }

    @Test
    public void newKeysAreStrongAndAStoredShorterPairStillDecrypts() throws Exception {
        EvdeTo keys = new SimpleEvdeTo(new SimpleKeyStore());
        keys.InitKey();
        // GetPublicKey is Base64 of the X.509 encoding, decoded here with the standard RSA
        // KeyFactory so the modulus can be measured outside the key class.
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(keys.GetPublicKey(), Base64.DEFAULT)));
        assertEquals(2048, ((RSAPublicKey) pub).getModulus().bitLength());
        byte[] data = "westlake:box1".getBytes(StandardCharsets.UTF_8);
        // The signature is verified with plain JCA SHA256withRSA, so Sign must return Base64 of
        // exactly such a signature.
        Signature sha256 = Signature.getInstance("SHA256withRSA");
        sha256.initVerify(pub);
        sha256.update(data);
        assertTrue(sha256.verify(Base64.decode(keys.Sign(data), Base64.DEFAULT)));

        // A 1024-bit pair (128-byte modulus) is stored directly, as if it had been saved earlier,
        // to check that a shorter stored pair still handles a 300-byte message.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair old = gen.generateKeyPair();
        SimpleKeyStore store = new SimpleKeyStore();
        store.Store(Base64.encodeToString(old.getPublic().getEncoded(), Base64.NO_WRAP),
                Base64.encodeToString(old.getPrivate().getEncoded(), Base64.NO_WRAP));
        EvdeTo stored = new SimpleEvdeTo(store);
        stored.GetPublicKey();
        stored.GetPrivateKey();
        byte[] longMsg = new byte[300];
        assertEquals(300, stored.DecryptByPrivateKey(stored.EncryptByPublicKey(longMsg)).length);
    }

    /**
     * The second InitKey on keys that already hold a pair must throw; the assertNotNull first
     * confirms a pair exists.
     */
    @Test(expected = Exception.class)
    public void aSecondKeyPairNeedsClearKey() throws Exception {
        EvdeTo keys = new SimpleEvdeTo(new SimpleKeyStore());
        keys.InitKey();
        assertNotNull(keys.GetPublicKey());
        keys.InitKey();
    }
}
