/*
 * Wraps a shared AiSdkWallpaper beauty pipeline as a per-frame GL texture filter. OnTrackChange
 * stores the latest face-tracking result, and onTexture reads it on each frame. When exactly one
 * face is tracked and position mode is on, the input frame is copied into a private output texture
 * using one of two fixed region settings, chosen by where the face centre lies, and that texture
 * then stands in for the input. The filter flag decides whether the frame also goes through the
 * wallpaper's onDrawFrame. outputtexture is the only GL resource owned here; releaseTexture and
 * destroy free it, and every GLES call needs the GL thread with a current context.
 */
package com.youku.videochatsdk.youku;

import android.content.Context;
import android.opengl.GLES20;

import com.youku.ai.biz.beauty.enums.BeautyNameEnums;
import com.youku.ai.biz.beauty.tools.ImageTools;
import com.youku.ai.biz.track.entity.FaceInfo;
import com.youku.ai.biz.track.entity.TrackBizOutputParam;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.videochatsdk.utils.VCLog;

import java.nio.IntBuffer;

public class YoukuBeautyImp extends AbstractBeauty {
    /**
     * When false, onTexture skips onDrawFrame and returns the input or repositioned texture
     * unchanged.
     */
    private Boolean isOn = false;
    /**
     * Enables the face-position step; onTexture acts on it only when the stored tracking result
     * holds exactly one face.
     */
    private Boolean isCPositionOn = false;
    private Context applicationContext;
    private BeautyNameEnums beautyName = null;
    /**
     * Latest tracking result from OnTrackChange; onTexture keeps using it on every frame until it
     * is replaced.
     */
    private TrackBizOutputParam mTrackBizOutputParam;
    /**
     * Name of the owned output texture; any value not above 0 means none is held, and onTexture
     * then passes the input texture on.
     */
    int outputtexture = -1;


    public YoukuBeautyImp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void setFilterOn(boolean isOn) {
        this.isOn = isOn;
    }

    @Override
    public void setBeautyName(BeautyNameEnums name) {
        this.beautyName = name;
    }

    @Override
    public void onTextureCreate(String application, long timestamp) {
        AiSdkLogTools.D(String.format("onTextureCreate, threadId = %s", Thread.currentThread().getId()));
    }

    /**
     * Allocates an empty RGBA texture of the given size with linear filtering and repeat wrapping,
     * and returns its name. The data pointer is null, so the contents are undefined until drawn
     * into. The texture is left bound to GL_TEXTURE_2D, and the elapsed time is only logged.
     */
    public int createTexture(int textureWidth, int textureHeight) {
        long startTime = System.currentTimeMillis();

        int[] framebuffers = new int[1];
        GLES20.glGenTextures(1, framebuffers, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebuffers[0]);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_REPEAT);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_REPEAT);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_RGBA,
                textureWidth,
                textureHeight,
                0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                null);

        long endTime = System.currentTimeMillis();
        AiSdkLogTools.D("createTexture, consume = " + (endTime - startTime));
        return framebuffers[0];
    }

    /**
     * Deletes the output texture when one is held. outputtexture ends as -1 on every path, so the
     * next positioned frame in onTexture allocates a fresh texture.
     */
    public void releaseTexture() {
        if (outputtexture > 0) {
            int[] framebuffers = new int[1];
            framebuffers[0] = outputtexture;
            GLES20.glDeleteTextures(1, framebuffers, 0);
            outputtexture = 0;
        }
        outputtexture = -1;
    }

    //判断人脸位置
    private int isInEdge(FaceInfo faceInfo) {
        // Classifies the face centre: 0 when 200 < x < 1080 and 200 < y < 520; otherwise 1 when x
        // > 200 and y > 200; otherwise 2 when x < 1080 and y < 520; otherwise -1. For example, a
        // centre of (600, 300) gives 0, (1200, 300) gives 1, (100, 300) gives 2 and (100, 600)
        // gives -1.
        if (faceInfo.getFaceRect().centerX() > 200 && faceInfo.getFaceRect().centerX() < 1080 && faceInfo.getFaceRect().centerY() > 200 && faceInfo.getFaceRect().centerY() < 520) {
            return 0;
        } else if (faceInfo.getFaceRect().centerX() > 200 && faceInfo.getFaceRect().centerY() > 200) {
            return 1;
        } else if (faceInfo.getFaceRect().centerX() < 1080 && faceInfo.getFaceRect().centerY() < 520) {
            return 2;
        } else {
            return -1;
        }
    }

    @Override
    public int onTexture(String application, int textureIn, int textureWidth, int textureHeight, int frameId, int cameraId, long timestamp) {

        // The wallpaper pipeline is initialised lazily with the first frame's size, frame id,
        // camera id and timestamp.
        if (!AiSdkWallpaper.instance(applicationContext).isHasInit()) {
            AiSdkWallpaper.instance(applicationContext).onInitBeauty(textureWidth, textureHeight, frameId, cameraId, timestamp);
        }

        //获取初始帧缓冲区
        int[] defaultFrameBuffer = new int[1];
        // Saves the framebuffer bound on entry so it can be rebound after the image calls below,
        // which returns the caller's render target to what it was.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, IntBuffer.wrap(defaultFrameBuffer));

        // Any other case (position mode off, no result, or zero or several faces) frees the output
        // texture, so the input frame passes through.
        if (isCPositionOn && mTrackBizOutputParam != null && mTrackBizOutputParam.getFaceInfos() != null && mTrackBizOutputParam.getFaceInfos().length == 1) {
            // The output texture is created on the first positioned frame and is reused by later
            // ones until it is released.
            if (outputtexture <= 0) {
                AiSdkLogTools.D(String.format("onTexture, outputtexture < 0, threadId = %s， inputTexture = %s, textureWidth = %s, textureHeight = %s", Thread.currentThread().getId(),
                        textureIn, textureWidth, textureHeight));
                outputtexture = createTexture(textureWidth, textureHeight);
            }
            FaceInfo faceInfo = mTrackBizOutputParam.getFaceInfos()[0];
            int isInEdgePro = isInEdge(faceInfo);
            // Cases 0 and -1 release the texture, so a centred face, or one outside both corner
            // ranges, leaves the frame as it came. Cases 1 and 2 differ only in the two leading
            // region arguments passed to textureHandle.
            switch (isInEdgePro) {
                case 0: {
                    releaseTexture();
                }
                break;
                case 1: {
                    ImageTools.textureHandle(textureIn, textureWidth, textureHeight, outputtexture, textureWidth, textureHeight, 740, 460, 1080, 520);//输出结果留在outputtexture的纹理
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer[0]);//绑定当前的帧缓冲区1
                }
                break;
                case 2: {
                    ImageTools.textureHandle(textureIn, textureWidth, textureHeight, outputtexture, textureWidth, textureHeight, 540, 260, 1080, 520);//输出结果留在outputtexture的纹理
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer[0]);//绑定当前的帧缓冲区2
                }
                break;
                default:
                    releaseTexture();
                    break;
            }
            AiSdkLogTools.D(String.format("onTexture, centerX = %s, centerY = %s, width = %s, height = %s",
                    faceInfo.getFaceRect().centerX(), faceInfo.getFaceRect().centerY(), faceInfo.getFaceRect().width(), faceInfo.getFaceRect().height()));

        } else {
            releaseTexture();
        }

        // With the filter off, the repositioned texture (if one is held) or the input texture is
        // returned directly, without onDrawFrame.
        if (!isOn) {
            if (isCPositionOn && outputtexture > 0) {
                textureIn = outputtexture;
            }
            return textureIn;
        }

        int textureOut = -1;

        if (isCPositionOn && outputtexture > 0) {//需要计算贴纸的情况下，将计算贴纸后的的纹理传给接口
            textureOut = AiSdkWallpaper.instance(applicationContext).onDrawFrame(outputtexture, textureWidth, textureHeight, frameId, cameraId, timestamp, beautyName);
        } else {
            textureOut = AiSdkWallpaper.instance(applicationContext).onDrawFrame(textureIn, textureWidth, textureHeight, frameId, cameraId, timestamp, beautyName);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer[0]);//绑定当前的帧缓冲区3
        // A negative result from onDrawFrame falls back to the unfiltered input texture, not the
        // repositioned one.
        if (textureOut < 0) {
            AiSdkLogTools.E("textureOut < 0");
            return textureIn;
        }
        return textureOut;
    }

    @Override
    public void setCPositionOn(boolean isOn) {
        isCPositionOn = isOn;
    }

    @Override
    public void onTextureDestroy(String application) {

    }

    @Override
    public void destroy() {
        // Clears the filter flag and frees the output texture before releasing the shared
        // wallpaper pipeline; the release time is logged.
        isOn = false;
        releaseTexture();

        long startTime = System.currentTimeMillis();
        AiSdkWallpaper.instance(applicationContext).onReleaseBeauty();
        long endTime = System.currentTimeMillis();

        AiSdkLogTools.D(String.format("destroy, threadId = %s, consume1 = %s", Thread.currentThread().getId(),
                (endTime - startTime)));
    }

    @Override
    public void OnTrackChange(TrackBizOutputParam trackBizOutputParam) {
        VCLog.d("ottvideochatsdk", "OnTrackChange in youku beautyiml");
        // Only the reference is stored; onTexture reads it on the next frame.
        mTrackBizOutputParam = trackBizOutputParam;
    }
}
