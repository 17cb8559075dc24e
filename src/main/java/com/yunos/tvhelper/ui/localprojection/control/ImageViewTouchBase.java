/*
 * Displays a RotateBitmap through an image matrix that is always mBaseMatrix followed by
 * mSuppMatrix. getProperBaseMatrix fits and centres the rotated bitmap in the view and is
 * recomputed on every layout. mSuppMatrix, changed by zoomTo and panBy, keeps the user's zoom and
 * pan across layouts unless a new bitmap is set with resetSupp. When a bitmap arrives before the
 * view has a size, the fitting is parked in mOnLayoutRunnable and replayed in the next onLayout.
 * Subclasses build touch handling on the protected zoom, pan and center methods.
 */
package com.yunos.tvhelper.ui.localprojection.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yunos.tvhelper.ui.localprojection.imageutil.RotateBitmap;

/**
 * An ImageView that shows a (rotated) bitmap fitted to the view, and can be zoomed and panned on
 * top of that fit. The base matrix fits the bitmap; the supp matrix holds the user's zoom and pan.
 */
public abstract class ImageViewTouchBase extends ImageView {

    /** Told when a bitmap the view held is no longer shown. */
    public interface Recycler {
        void recycle(Bitmap b);
    }

    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * A scratch array filled by getValues and reused, so reading a matrix value allocates nothing.
     */
    private final float[] mMatrixValues = new float[9];
    protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null);

    /**
     * The size from the last onLayout; it is -1 until then, and maxZoom treats that as unknown.
     */
    private int mThisWidth = -1;
    private int mThisHeight = -1;
    /**
     * The cap for zoomTo, recomputed by maxZoom each time a bitmap is set with a known width.
     */
    private float mMaxZoom = 3f;
    private Recycler mRecycler;
    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setRecycler(Recycler r) {
        mRecycler = r;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mThisWidth = right - left;
        mThisHeight = bottom - top;
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            // Cleared before running, because the run may itself store a new runnable that must
            // not be wiped.
            mOnLayoutRunnable = null;
            r.run();
        }
        if (mBitmapDisplayed.getBitmap() != null) {
            // Refits for the new size on every layout and keeps mSuppMatrix, so zoom and pan
            // survive resizing.
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void setImageBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Bitmap old = mBitmapDisplayed.getBitmap();
        mBitmapDisplayed.setBitmap(bitmap);
        mBitmapDisplayed.setRotation(rotation);
        // The recycler hears of the old bitmap only after the new one is set, and not when the
        // same bitmap is set again.
        if (old != null && old != bitmap && mRecycler != null) {
            mRecycler.recycle(old);
        }
    }

    /**
     * Shows the bitmap fitted to the view; resetSupp drops any zoom and pan. Before the first
     * layout the fitting waits for the view's size.
     */
    public void setImageRotateBitmapResetBase(final RotateBitmap bitmap, final boolean resetSupp) {
        // A width of 0 means there has been no layout yet, so the fit cannot be computed. onLayout
        // repeats this call with the same arguments once getWidth is positive.
        if (getWidth() <= 0) {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageRotateBitmapResetBase(bitmap, resetSupp);
                }
            };
            // still show it at once, fitted when the size is known
            setImageBitmap(bitmap.getBitmap(), bitmap.getRotation());
            return;
        }
        if (bitmap.getBitmap() != null) {
            getProperBaseMatrix(bitmap, mBaseMatrix);
            setImageBitmap(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            // Without a bitmap, the base matrix becomes the identity and the image is cleared.
            mBaseMatrix.reset();
            setImageBitmap(null, 0);
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // The cap is taken after the new bitmap is in place, since maxZoom reads mBitmapDisplayed.
        mMaxZoom = maxZoom();
    }

    /** Keeps the image filling or centred on each axis asked for. */
    protected void center(boolean horizontal, boolean vertical) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(),
                mBitmapDisplayed.getBitmap().getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            // An image shorter than the view is centred. With view height 1000 and image height
            // 600 at top 100, deltaY = 200 - 100 = 100, which moves the top to 200. Taller images
            // are only pulled so that no gap shows at the top or bottom.
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        // The correction goes into mSuppMatrix, so it stays part of the user's pan.
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    protected float getScale(Matrix matrix) {
        // MSCALE_X equals the scale only while the matrix holds no rotation; mSuppMatrix receives
        // only scales and translations here, so getScale() can read it directly.
        return getValue(matrix, Matrix.MSCALE_X);
    }

    /** The user's zoom on top of the fit: 1 is fitted. */
    public float getScale() {
        return getScale(mSuppMatrix);
    }

    public Matrix getBaseMatrix() {
        return mBaseMatrix;
    }

    /** Width of the bitmap as fitted into the view. */
    public float getDisplayImageWidth() {
        return mBitmapDisplayed.getWidth() * getBaseScale();
    }

    /** Height of the bitmap as fitted into the view. */
    public float getDisplayImageHeight() {
        return mBitmapDisplayed.getHeight() * getBaseScale();
    }

    private float getBaseScale() {
        mBaseMatrix.getValues(mMatrixValues);
        float sx = mMatrixValues[Matrix.MSCALE_X];
        float ky = mMatrixValues[Matrix.MSKEW_Y];
        // The base matrix may hold a rotation, which moves the scale into the skew entries.
        // sqrt(sx² + ky²) gives the scale at any angle: at 90 degrees, sx is 0 and ky is ±scale.
        return (float) Math.sqrt(sx * sx + ky * ky);
    }

    private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        if (w <= 0 || h <= 0) {
            return;
        }
        // A uniform fit, never above 3x. A 540x960 bitmap in a 1080x1920 view gives min(2, 2) = 2,
        // while a 100x100 bitmap there stays at 3.
        float scale = Math.min(Math.min(viewWidth / w, 3.0f), Math.min(viewHeight / h, 3.0f));
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        // Centres the scaled size in the view; in the 540x960 example both offsets are 0.
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    protected Matrix getImageViewMatrix() {
        // The base comes first and the supp second, so zoom and pan act in view coordinates on the
        // fitted image. mDisplayMatrix is reused, so a returned matrix changes on the next call.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    protected float maxZoom() {
        if (mBitmapDisplayed.getBitmap() == null || mThisWidth <= 0 || mThisHeight <= 0) {
            return 3f;
        }
        float fw = (float) mBitmapDisplayed.getWidth() / (float) mThisWidth;
        float fh = (float) mBitmapDisplayed.getHeight() / (float) mThisHeight;
        // The cap is four times the larger bitmap-to-view ratio, but never below 3. A 4000x3000
        // bitmap in a 1000x2000 view gives fw = 4 and fh = 1.5, so the cap is 16.
        return Math.max(Math.max(fw, fh) * 4, 3f);
    }

    /** Zooms to scale (of the fit) about the point (centerX, centerY) of the view. */
    public void zoomTo(float scale, float centerX, float centerY) {
        if (scale > mMaxZoom) {
            scale = mMaxZoom;
        }
        float oldScale = getScale();
        // A zero current scale would give an infinite factor, so in that case the call does
        // nothing.
        if (oldScale == 0) {
            return;
        }
        // The supp matrix is scaled by the ratio of the two scales: going from 2 to 3 post-scales
        // it by 1.5 about the given point.
        float deltaScale = scale / oldScale;
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        // center may shift the image afterwards, so near the edges the zoom point does not always
        // stay in place.
        center(true, true);
    }

    /** Zooms to scale about the centre of the view. */
    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Zooms to scale and moves the point (x, y) of the view to its centre. */
    public void zoomToPoint(float scale, float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Pans first so that (x, y) sits at the centre, then zooms about the centre; the
        // re-centring in zoomTo may move that point off again.
        panBy(cx - x, cy - y);
        zoomTo(scale, cx, cy);
    }

    protected void postTranslate(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
    }

    protected void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
