/*
 * A single static helper turns a FaceInfo's bounding rectangle into a pixel area and logs the
 * rectangle's four edges under the ottvideochatsdk tag.
 */
package com.youku.videochatsdk.youku;

import com.youku.ai.biz.track.entity.FaceInfo;
import com.youku.videochatsdk.utils.VCLog;

public class TrackUtils {

    private static final String TAG = "TrackUtils";

    /**
     * 通过人脸识别结果来计算人脸宽高，来确定人在画面中的大小
     */
    public static long getRectFromFace(FaceInfo faceInfo) {
        // faceInfo and its rectangle must be non-null. For example, a 200 by 150 rectangle yields
        // an area of 30000.
        long area = faceInfo.getFaceRect().width() * faceInfo.getFaceRect().height();
        VCLog.d("ottvideochatsdk", "getRectFromFace 边界上 = " + faceInfo.getFaceRect().top);
        VCLog.d("ottvideochatsdk", "getRectFromFace 边界下 = " + faceInfo.getFaceRect().bottom);
        VCLog.d("ottvideochatsdk", "getRectFromFace 边界左 = " + faceInfo.getFaceRect().left);
        VCLog.d("ottvideochatsdk", "getRectFromFace 边界右 = " + faceInfo.getFaceRect().right);
        VCLog.d("ottvideochatsdk", "getRectFromFace 面积 = " + area);

        return area;
    }

}
