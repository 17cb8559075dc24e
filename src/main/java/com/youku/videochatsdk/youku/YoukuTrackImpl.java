/*
 * Feeds local camera frames to face tracking. While tracking is on, each local sample in YUV420P
 * or NV21 format is converted by ImageTools into an NV21 byte array, using the sample's planes,
 * size and rotation. The array is then passed, with the registered callback, to
 * AiSdkWallpaper.onTrack. Remote samples are ignored.
 */
package com.youku.videochatsdk.youku;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alivc.rtc.AliRtcEngine;
import com.youku.ai.biz.beauty.tools.ImageTools;

public class YoukuTrackImpl implements AliRtcEngine.AliVideoObserver {
    private Context applicationContext;
    private Boolean isOn = false;
    /**
     * Passed through to onTrack with each converted frame; it stays null until setTrackCallback is
     * called.
     */
    private ITrackCallback iTrackCallback = null;

    public YoukuTrackImpl(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setTrack(boolean isOn) {
        this.isOn = isOn;
    }

    public void setTrackCallback(ITrackCallback callback) {
        this.iTrackCallback = callback;
    }

    @Override
    public void onLocalVideoSample(AliRtcEngine.AliVideoSourceType aliVideoSourceType, AliRtcEngine.AliVideoSample aliVideoSample) {

        // With tracking off, the sample is dropped before any conversion work.
        if (!isOn) {
            return;
        }

        AliRtcEngine.AliRTCImageFormat imageFormat = aliVideoSample.format;
        int frameWidth = aliVideoSample.width;
        int frameHeight = aliVideoSample.height;
        int displayOrientation = aliVideoSample.rotate;

        long startTime = System.currentTimeMillis();//记录获取当前时间

        // Stays null for any other image format, which skips tracking for that frame.
        byte[] images = null;
        if (imageFormat == AliRtcEngine.AliRTCImageFormat.ALI_IMAGE_FORMAT_YUV420P) {
            images = ImageTools.yuv420pToYuv420spNv21(aliVideoSample.dataFrameY, //返回nv21
                    aliVideoSample.dataFrameU,
                    aliVideoSample.dataFrameV,
                    frameWidth, frameHeight, displayOrientation);
        } else if (imageFormat == AliRtcEngine.AliRTCImageFormat.ALI_IMAGE_FORMAT_YUVNV21) {
            images = ImageTools.yuv420pToYuv420spNv21(aliVideoSample.dataFrameY, //返回nv21
                    aliVideoSample.dataFrameU,
                    aliVideoSample.dataFrameV,
                    frameWidth, frameHeight, displayOrientation);
        }

        long endTime = System.currentTimeMillis();

        String str = String.format("onLocalVideoSample, threadId = %s, aliVideoSourceType = %s， aliVideoSample = %s, images_length = %s, cos = %s", Thread.currentThread().getId(),
                aliVideoSourceType, JSON.toJSONString(aliVideoSample), images == null ? 0 : images.length, (endTime - startTime));

        // A frame is sent only when there is converted data and both width and height are
        // positive.
        if (images != null && frameWidth > 0 && frameHeight > 0) {
            AiSdkWallpaper.instance(applicationContext).onTrack(images, frameWidth, frameHeight, iTrackCallback);
        }


    }

    @Override
    public void onRemoteVideoSample(String uid, AliRtcEngine.AliVideoSourceType aliVideoSourceType, AliRtcEngine.AliVideoSample aliVideoSample) {

    }
}
