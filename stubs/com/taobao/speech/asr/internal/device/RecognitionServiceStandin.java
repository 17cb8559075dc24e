/*
 * Stand-in for the speech recognition service (a remote engine; stub, not the speech SDK's own
 * code). It answers a recognition request the way the service's websocket answers: a JSON string
 * {"status", "asr_ret", "nlp_ret", "ret", "uid"}. What it "hears" in the voice is the words the
 * microphone stand-in was told were said; silence gives an empty answer. It is reachable unless
 * setReachable(false).
 */
package com.taobao.speech.asr.internal.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class RecognitionServiceStandin {

    private static volatile boolean sReachable = true;
    private static final AtomicInteger sNextUid = new AtomicInteger(1);

    public static void setReachable(boolean reachable) {
        sReachable = reachable;
    }

    public static boolean isReachable(String host) {
        return sReachable && null != host && !host.isEmpty();
    }

    /** The service's answer to the recorded voice, or null when it can't be reached. */
    public static String recognize(String host, byte[] pcm) {
        if (!isReachable(host)) {
            return null;
        }
        String words = MicrophoneStandin.heardWords();
        boolean heard = null != words && !words.isEmpty() && null != pcm && pcm.length > 0;
        try {
            JSONObject resp = new JSONObject();
            resp.put("status", heard ? 1 : 0);
            resp.put("asr_ret", heard ? words : "");
            resp.put("nlp_ret", "");
            resp.put("uid", "standin-" + sNextUid.getAndIncrement());
            return resp.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
