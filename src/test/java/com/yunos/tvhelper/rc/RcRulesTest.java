/*
 * Checks, without a TV, the rules the remote-control jobs rely on. These cover the scan-record
 * parser and hex conversion, cleanup and charset choice for the hotel-mode Wi-Fi name, and when
 * the recognizer ends a recording on its own. The recognizer test records results through listener
 * callbacks and polls them with waitFor.
 */
package com.yunos.tvhelper.rc;

import static com.yunos.tvhelper.rc.RcTestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.speech.asr.MRecognizer;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.internal.device.MicrophoneStandin;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.dongle.utils.ScanRecordUtil;
import com.yunos.tvhelper.ui.dongle.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Rules the remote-control jobs rest on: how a dongle is told from its advertisement, how its
 * Wi-Fi name is sent, and when a voice recording ends by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RcRulesTest {

    @Test
    public void advertisementYieldsEvery16BitServiceUuidAndStopsAtABrokenEntry() {
        // Each entry is a length byte that counts the type byte and the data after it. The last
        // entry claims 9 bytes but only 2 remain, so parsing stops there and keeps the three UUIDs
        // read before it.
        byte[] adv = {
                2, 0x01, 0x06,                        // flags
                5, 0x03, 0x1d, (byte) 0xb8, 0x0f, 0x18, // complete list: b81d, 180f
                3, 0x02, 0x0a, 0x18,                  // incomplete list: 180a
                9, 0x03, 0x01,                        // claims more bytes than there are
        };
        assertEquals(Arrays.asList("b81d", "180f", "180a"), ScanRecordUtil.parseFromBytes(adv).getUuids16S());
        // A null advertisement yields an empty list rather than null.
        assertEquals(0, ScanRecordUtil.parseFromBytes(null).getUuids16S().size());
    }

    @Test
    public void hexTextRoundTripsAndBadHexIsRefused() {
        byte[] bytes = {0x00, (byte) 0xb8, 0x1d, (byte) 0xff};
        assertEquals("00b81dff", ScanRecordUtil.bytesToHexString(bytes));
        // Upper-case hex is accepted and gives the same bytes that bytesToHexString wrote in lower
        // case.
        assertArrayEquals(bytes, ScanRecordUtil.hexStringToBytes("00B81DFF"));
        // An odd number of digits cannot form whole bytes, so the result is null.
        assertNull(ScanRecordUtil.hexStringToBytes("abc"));
        // Even length with non-hex characters is also refused with null.
        assertNull(ScanRecordUtil.hexStringToBytes("zz"));
    }

    @Test
    public void wifiNameLosesItsQuotesAndFitsAnSsid() {
        assertEquals("home", StringUtil.getHotelModeWifiName("\"home\""));
        // Forty 'a' characters inside quotes come back unquoted and cut to 32, the longest SSID
        // allowed.
        assertEquals(32, StringUtil.getHotelModeWifiName("\"" + new String(new char[40]).replace('\0', 'a') + "\"").length());
        assertEquals("ASCII", StringUtil.getEncoding("home-wifi"));
        // A single non-ASCII character is enough to switch the encoding to UTF-8.
        assertEquals("UTF-8", StringUtil.getEncoding("家里的wifi"));
    }

    @Test
    public void recordingEndsBySelfAfterSilenceAndTheWordsComeBack() {
        // One-element arrays act as holders the listener can write to; -1 means no result has
        // arrived yet.
        final int[] status = {-1};
        final String[] text = {null};
        MRecognizer.configure(LegoApp.ctx(), "tb", new String[] {"key"}, new String[] {"secret"});
        MRecognizer r = MRecognizer.newInstance(LegoApp.ctx(), new RecognizeListener() {
            @Override
            public void onServiceStatChanged(boolean isAvailable, boolean isRpcAvailable) {
            }

            @Override
            public void onRecognizingResult(int s, RecognizedResult result) {
                status[0] = s;
                text[0] = null != result ? result.recognizedString : null;
            }
        }, null);
        r.setHost("asr-service.example");
        r.setMinRecordTime(200);
        r.setMaxStallTime(300);
        r.setMinMuteValue(400);

        MicrophoneStandin.speak("next channel", 100);
        r.start();
        // waitFor keeps running the main looper until the listener has stored a status.
        waitFor(() -> -1 != status[0]);
        assertEquals(RecognizeListener.STATUS_OK, status[0]);
        assertEquals("next channel", text[0]);

        // silence only: nothing was said
        status[0] = -1;
        // Status is reset so the wait sees only the second result. No speak call precedes this
        // start, so the recording hears only silence.
        r.start();
        waitFor(() -> -1 != status[0]);
        assertEquals(RecognizeListener.STATUS_NOTHING, status[0]);
    }
}
