// Stub: stand-in for the maker's native 3D beauty render engine (not in the tree); no native code runs here.
package com.youku.ai.biz.beauty.ax3d.jni;

/**
 * Stand-in for the native render engine's texture entry point: no native engine is bundled, so
 * every call reports failure (-1).
 */
public class Ax3dEngineJni {

    public static int textureHandle(int inTexture, int inWidth, int inHeight, int outTexture, int outWidth,
                                    int outHeight, int faceCenterX, int faceCenterY, int faceW, int faceH) {
        return -1;
    }
}
