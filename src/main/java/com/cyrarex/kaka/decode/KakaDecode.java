/*
 * Decodes barcodes through the native library loaded when the class initialises, from either a
 * camera YUV frame or a Bitmap. Each public wrapper prepares the pixel buffer and its geometry for
 * the matching native method, times the call, and then turns the raw result bytes into text. The
 * charset comes from DecodeUtil, with UTF-8 used when it reports none. A decoding failure on
 * either side yields null rather than an exception.
 */
package com.cyrarex.kaka.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;
import android.util.Log;

import com.cyrarex.kakalib.decode.util.DecodeUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KakaDecode {

    private static final String TAG = "KakaDecode";

    public static native DecodeResult yuvcodeDecode(byte[] pData, int width,
                                                    int height, int rowBytes, Rect crop, int barType);

    public static native DecodeResult codeDecodeWithQr(byte[] pixelsColors,
                                                       int width, int height, int depth);

    static {
        try {
            Log.i(TAG, "start load decode");
            // A load failure is caught and ignored, so class initialisation still succeeds without
            // the library.
            System.loadLibrary("tbdecode");
            Log.i(TAG, "end load decode");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public static DecodeResult yuvcodeDecode(YuvImage yuvImage, Rect crop) {
        Log.i(TAG, "yuvcodeDecode");
        DecodeResult decodeResult = null;
        long beginTime = 0;

        if (yuvImage == null) {
            Log.i(TAG, "yuvImage == null");
            return null;
        }

        int width = yuvImage.getWidth();
        int height = yuvImage.getHeight();
        // Without a crop, takes a centred square whose side is the height rounded down to a multiple of 8.
        // For a 640x480 frame, x is 80, w is 480 and the rect is (80,0,560,480).
        int x = (width - height) / 2;
        int w = (height / 8) * 8;
        Rect rect = crop != null ? crop : new Rect(x, 0, x + w, 0 + w);

        try {
            beginTime = System.currentTimeMillis();
            Log.i("KaKaDecode", "-----------yuvcodeDecode解码开始了");
            // The first plane stride is passed as the row length, because YUV rows can be padded
            // beyond the image width.
            decodeResult = yuvcodeDecode(yuvImage.getYuvData(), width, height, yuvImage.getStrides()[0], rect, 2);
            Log.i("KaKaDecode", "-----------yuvcodeDecode解码结束了");
            beginTime = System.currentTimeMillis() - beginTime;
            Log.i(TAG, "yuvcodeDecode条码解析用时：" + beginTime);
        } catch (Exception e) {
            Log.e(TAG, "c diaoyong ", e);
        }

        if (decodeResult != null) {
            try {
                // A null or empty charset from DecodeUtil falls back to UTF-8; any exception while
                // building the string discards the whole result.
                String encode = DecodeUtil.getStringEncode(decodeResult.bytes);
                if (TextUtils.isEmpty(encode)) {
                    decodeResult.strCode = new String(decodeResult.bytes, "utf-8");
                } else {
                    decodeResult.strCode = new String(decodeResult.bytes, encode);
                }
                // The raw bytes are dropped once strCode is set, so callers of this method only
                // get the text.
                decodeResult.bytes = null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                decodeResult = null;
            }catch(Exception exc){
                exc.printStackTrace();
                decodeResult = null;
            }
        }

        Log.i(TAG, "yuvcodeDecode 结果：" + decodeResult);
        return decodeResult;
    }

    public static DecodeResult codeDecodePictureWithQr(Bitmap bitmap) {
        Bitmap tmpBitmap = bitmap;
        DecodeResult decodeResult = null;
        // The native call takes ARGB_8888 pixels, so other configs are copied first and the
        // caller's original bitmap is recycled, making it unusable afterwards.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            tmpBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
        }
        // Sized as height times row bytes, which is exactly what copyPixelsToBuffer writes; for a
        // 100x50 ARGB_8888 bitmap that is 50 * 400 = 20000 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(tmpBitmap.getHeight()
                * tmpBitmap.getRowBytes());
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        tmpBitmap.copyPixelsToBuffer(byteBuffer);
        long beginTime = System.currentTimeMillis();
        try {
            // Row bytes go in as the depth argument; the backing array is passed whole, as the
            // buffer is heap-allocated.
            decodeResult = codeDecodeWithQr(byteBuffer.array(),
                    tmpBitmap.getWidth(), tmpBitmap.getHeight(),
                    tmpBitmap.getRowBytes());

        } catch (Exception e) {
            Log.e(TAG, "codeDecodeWithQr jni方法", e);
        }
        beginTime = System.currentTimeMillis() - beginTime;
        Log.i(TAG, "codeDecodePictureWithQr条码解析用时：" + beginTime);


        // Unlike the YUV path, the raw bytes are kept alongside strCode here.
        if (decodeResult != null) {
            try {
                String encode = DecodeUtil.getStringEncode(decodeResult.bytes);
                if (TextUtils.isEmpty(encode)) {
                    decodeResult.strCode = new String(decodeResult.bytes, "utf-8");
                } else {
                    decodeResult.strCode = new String(decodeResult.bytes, encode);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }catch(Exception exc){
                exc.printStackTrace();
                return null;
            }
        }

        return decodeResult;

    }
}
