/*
 * When rounding is on and the drawable is a bitmap, draws a scaled copy of that bitmap through a
 * shader into a rounded rectangle; otherwise falls back to normal ImageView drawing. The shader
 * and the source bitmap it came from are cached together and released when the view leaves the
 * window.
 */
package com.youku.videochatbase.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, once asked to (setNeedHandleRoundImage), draws its bitmap with rounded
 * corners of the given radius (a radius of the view's width gives a circle).
 */
public class RoundImageView extends ImageView {
    private boolean mNeedHandleRoundImage;
    private float mCornerRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ReleaseBitmapShader mShader;
    /**
     * The source bitmap the cached shader was made from, compared by identity to spot a new image.
     */
    private Bitmap mShaderBitmap;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNeedHandleRoundImage(boolean need) {
        mNeedHandleRoundImage = need;
        invalidate();
    }

    public boolean isNeedHandleRoundImage() {
        return mNeedHandleRoundImage;
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        // Normal drawing covers disabled rounding, non-bitmap drawables and a view not yet laid
        // out.
        if (!mNeedHandleRoundImage || !(d instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            super.onDraw(canvas);
            return;
        }
        if (bitmap != mShaderBitmap) {
            if (mShader != null) {
                mShader.release();
            }
            // Stretched to the view size, ignoring scaleType and aspect ratio; rebuilt only when
            // the source bitmap changes, not on resize.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true);
            mShader = new ReleaseBitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mShaderBitmap = bitmap;
        }
        mPaint.setShader(mShader);
        mRect.set(0, 0, getWidth(), getHeight());
        // Radius is capped at half the shorter side: a 100 by 80 view with radius 100 draws with
        // 40.
        float r = Math.min(mCornerRadius, Math.min(getWidth(), getHeight()) / 2f);
        canvas.drawRoundRect(mRect, r, r, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing mShaderBitmap as well makes the next draw after reattaching build a new shader.
        if (mShader != null) {
            mShader.release();
            mShader = null;
            mShaderBitmap = null;
        }
    }
}
