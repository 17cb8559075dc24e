/*
 * Serializable holder for one detected face's bounding rectangle, filled by the track module from
 * each detection report.
 */
package com.youku.ai.biz.track.entity;

import android.graphics.Rect;

import java.io.Serializable;

public class FaceInfo implements Serializable {

    /**
     * 序列号
     */
    private static final long serialVersionUID = -4817643944865026733L;

    //人脸框
    private Rect faceRect;

    public Rect getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }
}
