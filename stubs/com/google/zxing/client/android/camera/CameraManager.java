/*
 * Stand-in for zxing's app CameraManager (zxing's Android app is not published; stub, called
 * members only). The camera is a device: this stand-in opens android.hardware.Camera for its
 * parameters, and each requested preview frame is the picture held in front of the camera
 * (showPicture), turned into an NV21 frame of the picture's size; with no picture the frame is
 * plain grey. Frames arrive on the main thread, 100 ms after the request, as a camera delivers
 * them.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {

    private static final int FRAME_DELAY = 100;
    private static final int DEFAULT_W = 640;
    private static final int DEFAULT_H = 480;

    private static volatile Bitmap sPicture;

    /** What the camera sees from now on; null for nothing. */
    public static void showPicture(Bitmap picture) {
        sPicture = picture;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    private boolean mPreviewing;
    private Runnable mPendingFrame;

    /**
     * The context is ignored here, unlike zxing's CameraManager, which keeps it to build its
     * camera configuration manager.
     */
    public CameraManager(Context ctx) {
    }

    /**
     * Unlike zxing, which also reads and applies its preferred camera parameters when it first
     * opens the camera, this stub only opens it and sets the preview display.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (null != mCamera) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("camera not available", e);
        }
        if (null == mCamera) {
            throw new IOException("no camera");
        }
        updatePreviewDisplayHolder(holder);
    }

    public synchronized boolean isOpen() {
        return null != mCamera;
    }

    public synchronized void updatePreviewDisplayHolder(SurfaceHolder holder) throws IOException {
        if (null != mCamera && null != holder) {
            mCamera.setPreviewDisplay(holder);
        }
    }

    /**
     * No autofocus is started here, unlike zxing's startPreview.
     */
    public synchronized void startPreview() {
        if (null != mCamera && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public synchronized void stopPreview() {
        cancelFrame();
        if (null != mCamera && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    public synchronized void closeDriver() {
        stopPreview();
        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Turns the flash light on or off through the camera parameters; a camera without a torch
     * throws RuntimeException when asked to turn it on.
     */
    public synchronized void setTorch(boolean on) {
        if (null == mCamera) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        java.util.List<String> modes = params.getSupportedFlashModes();
        // zxing logs an unsupported flash mode and leaves it unset; this stub instead throws when
        // asked to turn the torch on.
        if (null == modes || !modes.contains(mode)) {
            if (on) {
                throw new RuntimeException("no torch");
            }
            return;
        }
        params.setFlashMode(mode);
        mCamera.setParameters(params);
    }

    /** The next frame goes to callback; null cancels a pending one. */
    public synchronized void requestPreviewFrame(final Camera.PreviewCallback callback) {
        cancelFrame();
        if (null == callback || null == mCamera) {
            return;
        }
        final Camera camera = mCamera;
        mPendingFrame = new Runnable() {
            @Override
            public void run() {
                byte[] frame;
                synchronized (CameraManager.this) {
                    if (mCamera != camera) {
                        return;
                    }
                    mPendingFrame = null;
                    frame = frameOf(camera, sPicture);
                }
                callback.onPreviewFrame(frame, camera);
            }
        };
        mHandler.postDelayed(mPendingFrame, FRAME_DELAY);
    }

    private void cancelFrame() {
        if (null != mPendingFrame) {
            mHandler.removeCallbacks(mPendingFrame);
            mPendingFrame = null;
        }
    }

    /** The picture as an NV21 frame (luminance, then neutral chroma); sets the preview size to it. */
    private static byte[] frameOf(Camera camera, Bitmap picture) {
        int w = null != picture ? picture.getWidth() & ~1 : DEFAULT_W;
        int h = null != picture ? picture.getHeight() & ~1 : DEFAULT_H;
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(w, h);
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);

        byte[] nv21 = new byte[w * h * 3 / 2];
        int[] row = new int[w];
        for (int y = 0; y < h; ++y) {
            if (null != picture) {
                picture.getPixels(row, 0, w, 0, y, w, 1);
            }
            for (int x = 0; x < w; ++x) {
                int c = null != picture ? row[x] : 0xFF808080;
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                nv21[y * w + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
            }
        }
        for (int i = w * h; i < nv21.length; ++i) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }
}
