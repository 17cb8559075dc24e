// Stub: stand-in for the maker's AliNN face-detection SDK (not served); no detection engine runs here.
// One detected face.
package com.taobao.android.alinnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    public Rect rect;
}
