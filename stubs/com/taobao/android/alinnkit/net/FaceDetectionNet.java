// Stub: stand-in for the maker's AliNN face-detection SDK (not served); no detection engine runs here.
// prepareNet checks the model files it is given and reports failure when any is missing; as no
// engine exists, a net is never prepared.
package com.taobao.android.alinnkit.net;

import android.content.Context;

import com.taobao.android.alinnkit.core.AliNNFlipType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.intf.NetPreparedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class FaceDetectionNet {
    public enum FacePixelFormat {
        FACE_PIXEL_FORMAT_Y, FACE_PIXEL_FORMAT_NV21, FACE_PIXEL_FORMAT_RGBA
    }

    public enum FaceDetectMode {
        MOBILE_DETECT_MODE_IMAGE, MOBILE_DETECT_MODE_VIDEO
    }

    public static class FaceCreateConfig {
        public FaceDetectMode mode = FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
        public boolean supportFaceRecognition;
    }

    public static void prepareNet(Context context, Map<String, String> models, FaceCreateConfig config, String bizCode,
                                  NetPreparedListener<FaceDetectionNet> listener) {
        if (listener == null) {
            return;
        }
        if (models == null || models.isEmpty()) {
            listener.onFailed(new FileNotFoundException("no face models"));
            return;
        }
        for (String path : models.values()) {
            if (path == null || !new File(path).exists()) {
                listener.onFailed(new FileNotFoundException("missing face model " + path));
                return;
            }
        }
        listener.onFailed(new UnsupportedOperationException("no face detection engine on this device"));
    }

    public FaceDetectionReport[] inference(byte[] data, FacePixelFormat format, int width, int height, int rotation,
                                           long timestamp, int detectType, AliNNFlipType flip, boolean video,
                                           Object extra) {
        return new FaceDetectionReport[0];
    }

    public void release() {
    }
}
