package com.yunos.tv.mediaprojection.core;

import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers of the projection protocol.
 */
public class Utility {

    /** Runs work off the calling thread. */
    public interface AsyncRunner {
        void exec(Runnable code);
    }

    /** Runs each task in turn on one background looper thread. */
    public static class HandlerAsyncRunner implements AsyncRunner {
        private final Handler mHandler;

        public HandlerAsyncRunner() {
            HandlerThread thread = new HandlerThread("mediaprojection-worker");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }

        @Override
        public void exec(Runnable code) {
            mHandler.post(code);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void safeClose(java.io.InputStream in) {
        close(in);
    }

    public static void safeClose(java.io.OutputStream out) {
        close(out);
    }

    public static void safeClose(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The object's top-level values as text. */
    public static Map<String, String> toMap(JSONObject obj) {
        Map<String, String> map = new HashMap<String, String>();
        if (obj != null) {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, obj.optString(k));
            }
        }
        return map;
    }
}
