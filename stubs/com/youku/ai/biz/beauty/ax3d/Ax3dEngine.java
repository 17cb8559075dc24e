// Stub: stand-in for the maker's native 3D beauty render engine (not in the tree); no native code runs here.
package com.youku.ai.biz.beauty.ax3d;

import com.youku.ai.biz.beauty.ax3d.jni.FilterInfoEntity;

/**
 * Stand-in for the 3D beauty render engine (a native engine not bundled here). It keeps the
 * engine's state: whether it was set up, and the output texture, which is replaced by a new id
 * when the frame size changes; drawing leaves the pixels as they are.
 */
public class Ax3dEngine {
    private static final Ax3dEngine sInstance = new Ax3dEngine();

    private boolean mInit;
    private int mNextTexId = 1;

    public static Ax3dEngine getInstance() {
        return sInstance;
    }

    public synchronized void onInitAx3d(String resDir, String configPlistFile) {
        mInit = resDir != null && configPlistFile != null;
    }

    public synchronized boolean isInit() {
        return mInit;
    }

    /** 0 when the frame was handled, -1 when the engine is not set up or the input is unusable. */
    public synchronized int OnDrawFrame(FilterInfoEntity[] filters, int texIn, int texOut, int width, int height) {
        if (!mInit || filters == null || width <= 0 || height <= 0 || texOut <= 0) {
            return -1;
        }
        return 0;
    }

    /** The output texture for a frame of the new size: the old one while the size stays. */
    public synchronized int getOutputTexId(int oldTexId, int oldWidth, int oldHeight, int width, int height) {
        if (oldTexId > 0 && oldWidth == width && oldHeight == height) {
            return oldTexId;
        }
        return mNextTexId++;
    }

    public synchronized void releaseTexture(int texId) {
    }

    public synchronized void OnRelease() {
        mInit = false;
    }
}
