/*
 * Output of one track call: one FaceInfo per detection report in report order, left null when no
 * face was found.
 */
package com.youku.ai.biz.track.entity;

import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;

public class TrackBizOutputParam extends BaseAiOutPutParams {

    /**
     * 序列号
     */
    private static final long serialVersionUID = -6369015588900537464L;

    //人脸框列表
    private FaceInfo[] faceInfos;

    public FaceInfo[] getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(FaceInfo[] faceInfos) {
        this.faceInfos = faceInfos;
    }
}
