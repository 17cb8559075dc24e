/*
 * Makes thumbnails by decoding an image file at a reduced size. processBitmap turns its data into
 * a path string and passes it, with the target size stored by the constructor, to
 * decodeSampledBitmapFromFile. That method first reads only the bounds and then decodes for real.
 */
package com.yunos.tvhelper.ui.localprojection.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageWorker that decodes files sampled down to a target size.
 */
public class ImageResizer extends ImageWorker {
    protected int mImageWidth;
    protected int mImageHeight;

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        super(context);
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // String.valueOf decodes a MediaImageLoadData through its toString, which is its path; a
        // null data becomes the string "null".
        return decodeSampledBitmapFromFile(String.valueOf(data), mImageWidth, mImageHeight);
    }

    /**
     * Decodes the file sampled by the largest power of two that keeps both sides at or above the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Example: a 4000x3000 file asked for 500x500 doubles to 2 (1500 and 2000 both clear
            // 500), then to 4 (750 and 1000), then stops because 3000/8 = 375; the result is a
            // 1000x750 bitmap. A size of zero or less, or a file whose bounds can't be read, keeps
            // the sample at 1.
            while ((options.outHeight / (inSampleSize * 2)) >= reqHeight
                    && (options.outWidth / (inSampleSize * 2)) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }
}
