/*
 * Creates the processor manager before each test and frees it after, so every test routes codes
 * through a fresh instance. route asks that instance for the processor a scanned string maps to,
 * and the tests check the class of the result.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which processor a scanned code goes to: private codes by key, Youku sign-in pages, TV voice
 * binding codes, other web addresses, and plain text last.
 */
@RunWith(RobolectricTestRunner.class)
public class QrcodeProcessorMgrTest {

    @Before
    public void setUp() {
        QrcodeProcessorMgr.createInst();
    }

    @After
    public void tearDown() {
        QrcodeProcessorMgr.freeInstIf();
    }

    private static Object route(String code) {
        return QrcodeProcessorMgr.getInst().getProcessor(code);
    }

    @Test
    public void scannedCodesGoToTheirProcessors() {
        assertTrue(route("https://account.youku.com/qrcode/login?id=1") instanceof QrcodeProcessor_yklogin);
        // A bind address that carries UUID and UTDID parameters goes to the TTS processor.
        assertTrue(route("https://tv.example/bind?UUID=u1&UTDID=d1") instanceof QrcodeProcessor_tts);
        assertTrue(route("https://www.example.com/page") instanceof QrcodeProcessor_url);
        assertTrue(route("just some text") instanceof QrcodeProcessor_default);
    }

    @Test
    public void youkuCodesNeedAYoukuHostAndALoginPath() {
        // An upper-case host and a capitalised Login path are still recognised, so both parts are
        // compared without regard to case.
        assertTrue(QrcodeProcessor_yklogin.isRecognized("https://passport.YOUKU.com/Login/qr"));
        assertTrue(!QrcodeProcessor_yklogin.isRecognized("https://www.youku.com/video/123"));
        // youku.com appearing in the path instead of the host is not enough.
        assertTrue(!QrcodeProcessor_yklogin.isRecognized("https://login.example.com/youku.com"));
        // A youku address without a login path falls through to the general URL processor.
        assertTrue(route("https://www.youku.com/video/123") instanceof QrcodeProcessor_url);
    }

    @Test
    public void privateCodesWithUnknownKeyFallToDefault() {
        // tvhelper://KEY/data: a key no processor knows is shown as text
        assertTrue(route("tvhelper://NO_SUCH_KEY/abc") instanceof QrcodeProcessor_default);
    }
}
