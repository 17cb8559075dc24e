/*
 * Base of the thumbnail makers: each subclass turns its load data into a bitmap through
 * processBitmap. A static helper rotates a decoded bitmap by a given number of degrees.
 */
package com.yunos.tvhelper.ui.localprojection.imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Base of the thumbnail makers: a subclass says how a bitmap is made from the data it is given
 * (processBitmap). Also the request types the media lists hand their thumbnail loaders.
 */
public abstract class ImageWorker {

    /** A media store row to load a picture for: its id and file path. */
    public static class MediaImageLoadData {
        public int mId;
        public String mPath;

        @Override
        public String toString() {
            // Giving the path here is what lets String.valueOf(data) in ImageResizer decode this
            // file.
            return mPath;
        }
    }

    /** Asked to load the picture for data into imageView. */
    public interface MediaImageLoadRequestListener {
        void onMediaImageLoadRequest(Object data, ImageView imageView);
    }

    protected Context mContext;

    protected ImageWorker(Context context) {
        mContext = context;
    }

    protected abstract Bitmap processBitmap(Object data);

    /** The bitmap turned by orientation degrees (clockwise); the same bitmap when there is none. */
    public static Bitmap convertBitmapToCorrectOrientation(Bitmap bitmap, int orientation) {
        // The input itself comes back for null or a whole turn (0, 360, -720 and so on), so no
        // copy is made in those cases.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // With filter set to true the rotated pixels are smoothed. For 90 or 270 the new bitmap
        // has its width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
