/*
 * Small helpers for the projection code: a job runner, close calls that swallow their errors, and
 * a conversion from JSON to a string map.
 */
package com.yunos.tvhelper.localprojection.biz.core;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Utility {

    /**
     * Runs a job away from the caller's thread.
     */
    public interface AsyncRunner {
        void exec(Runnable code);
    }

    /**
     * Posts each job to one worker thread of its own, so jobs run one after another in the order
     * they were given.
     */
    public static class HandlerAsyncRunner implements AsyncRunner {
        private final Handler mHandler;

        public HandlerAsyncRunner() {
            // Each runner starts its own thread, so two runners do not order jobs relative to each
            // other.
            HandlerThread thread = new HandlerThread("mediaprojection-worker");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }

        @Override
        public void exec(Runnable code) {
            mHandler.post(code);
        }
    }

    /**
     * Close errors are ignored, so callers such as disconnect can close several streams in a row
     * without one failure stopping the rest.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void safeClose(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Each top-level field of the object as a string (nested values in their JSON text).
     */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value into text, e.g. 3 becomes "3" and true becomes "true"; a
            // null json gives an empty map.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
