/*
 * Input for one track call: a YUV420SP frame with its width and height, plus an optional pixel
 * format and angle and action values. The frame, width and height must be set, because the module
 * rejects a call where any of them is null or the frame is empty. A null pixel format makes the
 * module use FACE_PIXEL_FORMAT_Y.
 */
package com.youku.ai.biz.track.entity;

import com.taobao.android.alinnkit.net.FaceDetectionNet;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;

public class TrackBizInputParam extends BaseAiInputParams {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 6044819090848705546L;

    //YUV420SP格式数据
    private byte[] yuv420sp;

    //图像宽度
    private Integer width;

    //图像高度
    private Integer height;

    //输入图像的角度
    private Integer inputAngle;

    //动作检测
    private Long actionTypes;

    //输出图像与输入图像角度差
    private Integer outputAngle;

    //像素数据类型
    private FaceDetectionNet.FacePixelFormat pixelFormat;

    public byte[] getYuv420sp() {
        return yuv420sp;
    }

    /**
     * The array is kept as passed, not copied, so later changes by the caller show up in the frame
     * the module reads.
     */
    public void setYuv420sp(byte[] yuv420sp) {
        this.yuv420sp = yuv420sp;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getInputAngle() {
        return inputAngle;
    }

    public void setInputAngle(Integer inputAngle) {
        this.inputAngle = inputAngle;
    }

    public Long getActionTypes() {
        return actionTypes;
    }

    public void setActionTypes(Long actionTypes) {
        this.actionTypes = actionTypes;
    }

    public Integer getOutputAngle() {
        return outputAngle;
    }

    public void setOutputAngle(Integer outputAngle) {
        this.outputAngle = outputAngle;
    }

    public FaceDetectionNet.FacePixelFormat getPixelFormat() {
        return pixelFormat;
    }

    public void setPixelFormat(FaceDetectionNet.FacePixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }
}
