// Stub: stand-in for the maker's native 3D beauty render engine (not in the tree); no native code runs here.
package com.youku.ai.biz.beauty.ax3d.jni;

/**
 * Stand-in for the native image converters, which read frames from native memory: no native
 * library is bundled, so no frame is produced (null).
 */
public class ImagesJni {

    public static byte[] yuv420pToYuv420sp(long y, long u, long v, int width, int height, int widthStep, int type) {
        return null;
    }

    public static byte[] yuv420pToYuv420spFlip(long y, long u, long v, int width, int height, int widthStep, int type) {
        return null;
    }

    public static byte[] yuv420pToYFlip(long y, long u, long v, int width, int height, int widthStep, int type) {
        return null;
    }
}
