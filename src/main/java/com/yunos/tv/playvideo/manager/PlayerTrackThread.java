/*
 * Looper threads for player tracking work. There is one per name, and each lives for the whole
 * process.
 */
package com.yunos.tv.playvideo.manager;

import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Named looper threads for the player's background tracking work, one per name.
 */
public class PlayerTrackThread extends HandlerThread {
    private static final Map<String, PlayerTrackThread> sThreads = new HashMap<String, PlayerTrackThread>();

    private PlayerTrackThread(String name) {
        super("PlayerTrack-" + name);
    }

    public static synchronized PlayerTrackThread getInstance(String name) {
        PlayerTrackThread t = sThreads.get(name);
        if (t == null) {
            t = new PlayerTrackThread(name);
            // The thread is started before it is stored and returned, so callers can take its
            // looper at once. Threads are never removed or quit.
            t.start();
            sThreads.put(name, t);
        }
        return t;
    }
}
