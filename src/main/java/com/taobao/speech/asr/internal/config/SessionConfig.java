/*
 * Keeps one process-wide dialog session id in a static field that anyone can write and read, with
 * no per-recognizer state.
 */
package com.taobao.speech.asr.internal.config;

/**
 * The recognition session of the dialog ("nlpSession" of the last answer), sent back with the next
 * request so that the service keeps the context.
 */
public class SessionConfig {
    /**
     * volatile so an id stored on one thread is seen by a request built on another.
     */
    private static volatile String sSessionId;

    public static void storeSessionId(String sessionId) {
        // Both null and "" are stored as null, so getSessionId returns either a non-empty id or
        // null and never an empty string.
        sSessionId = (null == sessionId || sessionId.isEmpty()) ? null : sessionId;
    }

    public static String getSessionId() {
        return sSessionId;
    }
}
