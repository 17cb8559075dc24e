/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.hpplaylink.mirr.ScreenRecordThread from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.hpplaylink.mirr;

import android.content.Context;
import android.media.projection.MediaProjection;

/**
 * The encoder thread of a mirroring session. The stand-in encodes nothing: it runs until
 * stopRecording, then stops the screen capture it was given.
 */
public class ScreenRecordThread extends Thread {
    private final MediaProjection projection;
    private volatile boolean running = true;

    public ScreenRecordThread(int bitRate, int dpi, Context ctx, MediaProjection projection, int width, int height) {
        super("hpplay-screen-record");
        this.projection = projection;
    }

    @Override
    public void run() {
        synchronized (this) {
            while (running) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    public void stopRecording() {
        synchronized (this) {
            running = false;
            notifyAll();
        }
        if (projection != null) {
            projection.stop();
        }
    }

    public boolean isRecording() {
        return running && isAlive();
    }
}
