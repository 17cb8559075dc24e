/*
 * Stand-in for the audio/video engine's camera capture (stubs/): opens the device camera
 * through android.hardware.Camera and previews into a SurfaceView it makes; every preview frame
 * reaches onPreviewFrame. No frame is encoded or sent.
 */
package ali.mmpc.avengine.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ali.mmpc.avengine.video.VideoFrameRateType;

/**
 * Each start first calls stopCapture, which releases any held camera. open then picks the first
 * camera whose facing matches useFrontCamera, falling back to camera 0, and sets the preview size
 * and display orientation. The fps argument is ignored. startCaptureEx starts the preview only
 * once its SurfaceView's surface is created. Every status change is mirrored into CameraStatus's
 * shared local state.
 */
public class VideoCapture implements Camera.PreviewCallback {
    private Camera mCamera;
    private SurfaceView mView;
    private CameraStatus mStatus = CameraStatus.CLOSED;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    public Camera getCamera() {
        return mCamera;
    }

    public CameraStatus getStatus() {
        return mStatus;
    }

    private void setStatus(CameraStatus status) {
        mStatus = status;
        CameraStatus.setLocal(status);
    }

    private void open(boolean useFrontCamera, int width, int height, int rotation) throws VideoCaptureException {
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            setStatus(CameraStatus.NO_CAMERA);
            throw new VideoCaptureException(VideoCaptureError.noCamera);
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == useFrontCamera) {
                id = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(id);
            Camera.Parameters p = mCamera.getParameters();
            p.setPreviewSize(width, height);
            mCamera.setParameters(p);
            mCamera.setDisplayOrientation(rotation);
            mCamera.setPreviewCallback(this);
            setStatus(CameraStatus.OPENED);
        } catch (RuntimeException e) {
            mCamera = null;
            setStatus(CameraStatus.OPEN_FAILED);
            throw new VideoCaptureException(VideoCaptureError.openFailed);
        }
    }

    /** Captures without a visible preview. */
    public void startCapture(boolean useFrontCamera, VideoFrameRateType fps, int width, int height, int rotation) throws VideoCaptureException {
        stopCapture();
        open(useFrontCamera, width, height, rotation);
        mCamera.startPreview();
        setStatus(CameraStatus.CAPTURING);
    }

    /** Captures into a new preview view, shown once the caller adds it to a layout. */
    public SurfaceView startCaptureEx(Context context, boolean useFrontCamera, VideoFrameRateType fps, int width, int height, int rotation) throws VideoCaptureException {
        stopCapture();
        open(useFrontCamera, width, height, rotation);
        mView = new SurfaceView(context);
        mView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    if (mCamera != null) {
                        mCamera.setPreviewDisplay(holder);
                        mCamera.startPreview();
                        setStatus(CameraStatus.CAPTURING);
                    }
                } catch (Exception e) {
                    setStatus(CameraStatus.OPEN_FAILED);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        return mView;
    }

    public SurfaceView restartCapture(Context context, boolean useFrontCamera, VideoFrameRateType fps, int width, int height, int rotation) throws VideoCaptureException {
        return startCaptureEx(context, useFrontCamera, fps, width, height, rotation);
    }

    public void stopCapture() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (RuntimeException ignored) {
            }
            mCamera = null;
        }
        mView = null;
        setStatus(CameraStatus.CLOSED);
    }
}
