/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.hpplaylink.util.HpplayUtil from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.hpplaylink.util;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.hpplay.hpplaylink.mirr.ScreenRecordThread;

/** Shared state of a mirroring session. */
public class HpplayUtil {
    public static volatile boolean isConnecting = false;
    public static volatile boolean isOpenMirr = false;
    public static Context context;
    public static MediaProjection projection;
    public static ScreenRecordThread recordThread;
    /** Mbit/s */
    public static int bitRate = 4;
    public static int width = 1280;
    public static int height = 720;
    public static int dpi = 1;

    /** Mirroring needs the platform screen capture (Lollipop and later). */
    public static boolean isMirrorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
