/*
 * Static helpers for the photo viewer. One reads a file's EXIF rotation. The other decodes a file
 * in two passes, a bounds-only read and then a sampled decode, with computeSampleSize choosing the
 * power-of-two factor between them.
 */
package com.yunos.tvhelper.ui.localprojection.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Decoding helpers for the photo viewer.
 */
public class Utils {
    private static final String TAG = "ImageUtils";

    /** The rotation the file's EXIF orientation asks for: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file with no orientation tag reads as ORIENTATION_NORMAL and gives 0; flipped and
            // transposed values also give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that can't be opened or parsed counts as upright.
            return 0;
        }
    }

    /**
     * Decodes the file sampled down so that its shorter side is near minSideLength and it holds
     * no more than maxNumOfPixels pixels. Returns null when the file can't be decoded or memory
     * runs out.
     */
    public static Bitmap makeBitmap(int minSideLength, int maxNumOfPixels, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // An outWidth or outHeight of -1 means the bounds pass could not read the file.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // ARGB_8888 is asked for at full colour depth, so memory is 4 bytes per pixel after
            // sampling.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory is logged and turned into null, like any other failed decode.
            Log.e(TAG, "makeBitmap out of memory", e);
            return null;
        }
    }

    /**
     * lowerBound is the least factor that brings the pixel count under maxNumOfPixels. upperBound
     * is the largest factor that keeps the shorter side at least minSideLength. The sample takes
     * upperBound, capped at four times lowerBound and never below lowerBound. Example: 4000x3000
     * with 500 and 1,000,000 gives lowerBound ceil(sqrt(12)) = 4, upperBound min(8,6) = 6, sample
     * 6, rounded up to 8, so the result is 500x375.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels <= 0) ? 1
                : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength <= 0) ? 1
                : (int) Math.max(1, Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength)));
        int sample = Math.max(lowerBound, Math.min(upperBound, lowerBound * 4));
        int roundedSize = 1;
        // Rounds up to the next power of two; a power of two, including 1, stays as it is.
        while (roundedSize < sample) {
            roundedSize <<= 1;
        }
        return roundedSize;
    }
}
