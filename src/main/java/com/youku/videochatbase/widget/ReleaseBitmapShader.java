/*
 * A BitmapShader whose release() uses reflection to set the superclass's private mBitmap field to
 * null, dropping the shader's reference to its bitmap. The Field lookup is cached in a static
 * shared by all instances. A missing or inaccessible field is logged and ignored, leaving the
 * shader as it was.
 */
package com.youku.videochatbase.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.util.Log;

import java.lang.reflect.Field;

public class ReleaseBitmapShader extends BitmapShader {
    public ReleaseBitmapShader(Bitmap bitmap, final TileMode tileX, TileMode tileY) {
        super(bitmap, tileX, tileY);
    }

    private static Field mBitmapField;

    public void release() {
        try {
            if (mBitmapField == null) {
                mBitmapField = BitmapShader.class.getDeclaredField("mBitmap");
            }

            mBitmapField.setAccessible(true);
            mBitmapField.set(this, null);
        } catch (Throwable e) {
            Log.e("BITMAP_RECYCLE", "clear bitmap shader error: " + e.getMessage());
        }
    }

}
