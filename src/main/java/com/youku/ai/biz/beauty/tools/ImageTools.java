/*
 * Static helpers for frame data: saving a YUV byte buffer as a JPEG file, and converting planar
 * YUV420 frames, given as three plane handles, into NV21 or NV12 byte arrays, optionally flipped.
 * They also flip the Y plane and run a texture through the native Ax3d engine. Each native wrapper
 * checks its arguments in Java, logs and returns null or false on bad input, and otherwise returns
 * whatever the native call yields.
 */
package com.youku.ai.biz.beauty.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.youku.ai.biz.beauty.ax3d.jni.Ax3dEngineJni;
import com.youku.ai.biz.beauty.ax3d.jni.ImagesJni;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 *
 * 图片处理工具类 ImageTools
 *
 */
public class ImageTools {



    /**
     * 保存 yuv图像到指定路径下面
     * @param saveFilePath
     * @param fileName
     * @param nv21
     * @param width
     * @param height
     * @param format
     */
    public static void saveYuvImg(String saveFilePath,String fileName,byte[] nv21 ,int width,int height,int format) {
        // mkdirs also creates missing parent folders. If creation fails, opening the output stream
        // below throws and the catch logs it.
        File file = new File(saveFilePath);
        if(!file.exists()) {
            file.mkdirs();
        }
        String path = String.format("%s/%s", saveFilePath, fileName);
        File file2 = new File(path);
        try {
            // The frame is compressed to JPEG at quality 80 in memory, decoded to a Bitmap, then
            // written to the file as JPEG at quality 100. The saved file therefore carries the
            // quality-80 loss.
            YuvImage yuvImg = new YuvImage(nv21, format, width, height, null);
            ByteArrayOutputStream baos =new ByteArrayOutputStream();
            yuvImg.compressToJpeg(new Rect(0, 0, width, height), 80 , baos);
            Bitmap bmp =BitmapFactory.decodeByteArray(baos.toByteArray() ,0, baos.size());
            FileOutputStream outStream = new FileOutputStream(file2);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            // recycle releases the Bitmap's pixel memory now rather than at garbage collection.
            bmp.recycle();
            baos.close();
        } catch(Exception e) {
            AiSdkLogTools.printStackTrace(e);
        }
    }


    /**
     * yuv420p 转 NV21
     *
     * @param dataFrameY
     * @param dataFrameU
     * @param dataFrameV
     * @param width
     * @param height
     * @param widthStep
     * @return
     */
    public static byte [] yuv420pToYuv420spNv21(long dataFrameY,long dataFrameU,long dataFrameV,int width,int height,int widthStep) {
        // The planes arrive as long handles passed straight to ImagesJni. Zero or a negative value
        // is rejected as no plane.
        if(dataFrameY <= 0 || dataFrameU <= 0 || dataFrameV <=0){
            AiSdkLogTools.E("dataFrameY <= 0 or dataFrameU <= 0 or dataFrameV <= 0");
            return null;
        }
        // Only width and height are validated here; widthStep is passed through to the native call
        // unchanged.
        if(width<=0 || height<=0){
            AiSdkLogTools.E("width <= 0 or height <= 0");
            return null;
        }
        // 1 表示 NV21
        return ImagesJni.yuv420pToYuv420sp(dataFrameY, dataFrameU, dataFrameV, width, height,widthStep, 1);
    }


    /**
     * yuv420p 转 NV12
     *
     * @param dataFrameY
     * @param dataFrameU
     * @param dataFrameV
     * @param width
     * @param height
     * @param widthStep
     * @return
     */
    public static byte [] yuv420pToYuv420spNv12(long dataFrameY,long dataFrameU,long dataFrameV,int width,int height,int widthStep) {
        // Identical to yuv420pToYuv420spNv21 except for the format code given to the native call.
        if(dataFrameY <= 0 || dataFrameU <= 0 || dataFrameV <=0){
            AiSdkLogTools.E("dataFrameY <= 0 or dataFrameU <= 0 or dataFrameV <= 0");
            return null;
        }
        if(width<=0 || height<=0){
            AiSdkLogTools.E("width <= 0 or height <= 0");
            return null;
        }
        // 2 表示 NV12
        return ImagesJni.yuv420pToYuv420sp(dataFrameY, dataFrameU, dataFrameV, width, height, widthStep, 2);
    }


    /**
     * yuv420p 翻转转 NV21
     *
     * @param dataFrameY
     * @param dataFrameU
     * @param dataFrameV
     * @param width
     * @param height
     * @param widthStep
     * @return
     */
    public static byte [] yuv420pToYuv420spFlipNv21(long dataFrameY,long dataFrameU,long dataFrameV,int width,int height,int widthStep) {
        if(dataFrameY <= 0 || dataFrameU <= 0 || dataFrameV <=0){
            AiSdkLogTools.E("dataFrameY <= 0 or dataFrameU <= 0 or dataFrameV <= 0");
            return null;
        }
        if(width<=0 || height<=0){
            AiSdkLogTools.E("width <= 0 or height <= 0");
            return null;
        }
        // Mode 1 matches the NV21 code used by yuv420pToYuv420spNv21, and the NV12 flip variant
        // below passes 2.
        return ImagesJni.yuv420pToYuv420spFlip(dataFrameY, dataFrameU, dataFrameV, width, height,widthStep, 1);
    }


    /**
     * yuv420p 翻转转 NV12
     *
     * @param dataFrameY
     * @param dataFrameU
     * @param dataFrameV
     * @param width
     * @param height
     * @param widthStep
     * @return
     */
    public static byte [] yuv420pToYuv420spFlipNv12(long dataFrameY,long dataFrameU,long dataFrameV,int width,int height,int widthStep) {
        if(dataFrameY <= 0 || dataFrameU <= 0 || dataFrameV <=0){
            AiSdkLogTools.E("dataFrameY <= 0 or dataFrameU <= 0 or dataFrameV <= 0");
            return null;
        }
        if(width<=0 || height<=0){
            AiSdkLogTools.E("width <= 0 or height <= 0");
            return null;
        }
        return ImagesJni.yuv420pToYuv420spFlip(dataFrameY, dataFrameU, dataFrameV, width, height, widthStep, 2);
    }


    /**
     * 将图像的Y分量Y轴翻转
     *
     * @param f
     * @param u
     * @param v
     * @param width
     * @param height
     * @param widthStep
     * @return
     */
    public static byte [] yuv420pToYFlip(long f,long u,long v,int width,int height,int widthStep) {
        // Takes the same three plane handles and size checks as the converters, even though the
        // result concerns the Y plane. The log text reuses the converters' parameter names.
        if(f <= 0 || u <= 0 || v <=0){
            AiSdkLogTools.E("dataFrameY <= 0 or dataFrameU <= 0 or dataFrameV <= 0");
            return null;
        }
        if(width<=0 || height<=0){
            AiSdkLogTools.E("width <= 0 or height <= 0");
            return null;
        }
        // The trailing 1 is the same mode value the NV21 converters pass.
        return ImagesJni.yuv420pToYFlip(f, u, v, width, height, widthStep, 1);
    }




    /**
     * 纹理处理
     *
     * @param inTexture
     * @param inWidth
     * @param inHeight
     * @param outTexture
     * @param outWidth
     * @param outHeight
     * @param faceCenterX
     * @param faceCenterY
     * @param faceW
     * @param faceH
     * @return
     */
    public static boolean textureHandle(int inTexture, int inWidth, int inHeight, int outTexture, int outWidth, int outHeight,
                                        int faceCenterX, int faceCenterY, int faceW, int faceH) {
        // 检测参数错误
        if (inTexture < 0 || outTexture < 0) {
            AiSdkLogTools.E("textureIn < 0 || textureOut < 0");
            return false;
        }
        // Zero is accepted for texture ids and all sizes; only negative values are rejected.
        if (inWidth < 0 || inHeight < 0  || outWidth < 0 ||  outHeight < 0) {
            AiSdkLogTools.E("srcWidth < 0 || srcHeight < 0  || targetWidth < 0 ||  targetHeight < 0");
            return false;
        }
        // 人脸区域左上角坐标
        int centerX = faceCenterX - faceW/2;
        int centerY = faceCenterY - faceH/2;
        // Example: centre (100, 80) with a 60x40 face gives corner (70, 60) and passes. Centre
        // (20, 80) with width 60 gives x = -10 and is rejected, so a face box running off the left
        // or top edge never reaches the engine.
        if (centerX < 0 || centerY < 0) {
            AiSdkLogTools.E("x or y is error");
            return false;
        }
        // The engine receives the original centre and size, not the corner computed above, which
        // serves only as the bounds check.
        int ret = Ax3dEngineJni.textureHandle(inTexture, inWidth, inHeight, outTexture, outWidth, outHeight, faceCenterX, faceCenterY, faceW, faceH);
        // Any non-zero engine return is logged with its code and reported as false.
        if (ret != 0) {
            AiSdkLogTools.E(String.format("textureHandle,  ret = %s", ret));
            return false;
        }
        return true;
    }


}
