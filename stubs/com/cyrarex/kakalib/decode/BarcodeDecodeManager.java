/*
 * Stand-in for the Kaka barcode library's decoder (maker's library, not served): decodes QR codes
 * in camera frames with ZXing on a worker thread and answers on the main thread.
 */
package com.cyrarex.kakalib.decode;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;

import com.cyrarex.kaka.decode.DecodeResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BarcodeDecodeManager {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mGeneration = new AtomicInteger();

    /**
     * Decodes one frame (NV21 or another YUV format whose first plane is luminance); crop limits
     * the search, null searches the whole frame. A frame without a code fails the callback.
     */
    public void decodeYuvImage(final YuvImage image, final Rect crop,
                               final BarcodeCallback<DecodeResult> callback) {
        final int generation = mGeneration.get();
        callback.decodeStart();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DecodeResult result = null;
                Exception error = null;
                try {
                    result = decode(image, crop);
                } catch (Exception e) {
                    error = e;
                }
                final DecodeResult res = result;
                final Exception err = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration.get()) {
                            return;
                        }
                        if (null != res) {
                            callback.decodeSuccess(res);
                        } else {
                            callback.decodeFailed(err);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the answers of every decode started so far.
     */
    public void cancelAllDecodeTask() {
        mGeneration.incrementAndGet();
    }

    static DecodeResult decode(YuvImage image, Rect crop) throws Exception {
        if (ImageFormat.NV21 != image.getYuvFormat() && ImageFormat.YUY2 != image.getYuvFormat()) {
            throw new IllegalArgumentException("unsupported format " + image.getYuvFormat());
        }
        int w = image.getWidth();
        int h = image.getHeight();
        Rect r = null == crop ? new Rect(0, 0, w, h) : crop;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getYuvData(), w, h,
                r.left, r.top, r.width(), r.height(), false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result zr = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        DecodeResult result = new DecodeResult();
        result.strCode = zr.getText();
        result.bytes = zr.getText().getBytes(StandardCharsets.UTF_8);
        return result;
    }
}
