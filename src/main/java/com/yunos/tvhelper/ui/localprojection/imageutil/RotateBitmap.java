/*
 * Pairs a bitmap with a display rotation. getWidth and getHeight report the size as shown, and
 * getRotateMatrix builds the transform that draws the bitmap at that rotation with its corner at
 * the origin.
 */
package com.yunos.tvhelper.ui.localprojection.imageutil;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation (in degrees, a multiple of 90) it must be shown at.
 */
public class RotateBitmap {
    private Bitmap mBitmap;
    private int mRotation;

    public RotateBitmap(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public RotateBitmap(Bitmap bitmap, int rotation) {
        mBitmap = bitmap;
        // Java's % keeps the sign, so -90 stays -90 and 450 becomes 90.
        mRotation = rotation % 360;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        mRotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The matrix that turns the bitmap about its centre and moves it back to the origin. */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        // With no bitmap or no rotation the identity matrix is returned.
        if (mBitmap != null && mRotation != 0) {
            int cx = mBitmap.getWidth() / 2;
            int cy = mBitmap.getHeight() / 2;
            // Example: a 400x300 bitmap at 90 has its centre (200,150) moved to the origin and
            // rotated, then moved to (150,200), half the shown 300x400. The result fills 0..300 by
            // 0..400.
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(mRotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    public boolean isOrientationChanged() {
        // True for 90 and 270, and also for -90 and -270, since -1 % 2 is -1 and not 0.
        return (mRotation / 90) % 2 != 0;
    }

    /** Width as shown, after the rotation. */
    public int getWidth() {
        if (mBitmap == null) {
            return 0;
        }
        return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
    }

    /** Height as shown, after the rotation. */
    public int getHeight() {
        if (mBitmap == null) {
            return 0;
        }
        return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
    }
}
