/*
 * Draws a loading indicator: a curve bitmap centered in the view, with a ray bitmap sliding across
 * it that shows only where the curve is opaque. onLayout places both bitmaps, and startAnim starts
 * a SymmetryScroller run. computeScroll turns the scroller's percent into the ray's horizontal
 * offset and starts a run in the opposite direction whenever one finishes. onDraw composites the
 * two bitmaps in an offscreen layer. Motion keeps going because computeScroll invalidates the view
 * on each update, until stopAnimIf forces the scroller to finish.
 */
package com.yunos.tvhelper.ui.trunk.yay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.R;

public class YayLoadingView extends FrameLayout {

    private boolean mOnFinishInflateCalled;

    private Bitmap mCurveBitmap = ((BitmapDrawable) LegoApp.ctx().getResources()
            .getDrawable(R.mipmap.yay_loading_curve)).getBitmap();
    private Bitmap mRayBitmap = ((BitmapDrawable) LegoApp.ctx().getResources()
            .getDrawable(R.mipmap.yay_loading_ray)).getBitmap();

    private Rect mCurveRect = new Rect();
    private Rect mRayRect = new Rect();
    private Rect mRayDrawRect = new Rect();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PorterDuffXfermode mRayXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    private SymmetryScroller mSymmetryScroll = new SymmetryScroller(LegoApp.ctx(),
            2500);

    private String tag() {
        return LogEx.tag(this);
    }

    public YayLoadingView(Context context) {
        super(context);
        constructor();
    }

    public YayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public YayLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        // A ViewGroup skips onDraw by default, so clearing this flag is what lets the curve and
        // ray be painted at all.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {

            // Centers the curve: for example, a 400-wide view and a 200-wide curve give left 100
            // and right 300.
            mCurveRect.left = (getWidth() - mCurveBitmap.getWidth()) / 2;
            mCurveRect.top = (getHeight() - mCurveBitmap.getHeight()) / 2;
            mCurveRect.right = mCurveRect.left + mCurveBitmap.getWidth();
            mCurveRect.bottom = mCurveRect.top + mCurveBitmap.getHeight();

            // the ray starts just left of the curve
            mRayRect.left = mCurveRect.left - mRayBitmap.getWidth();
            mRayRect.top = (getHeight() - mRayBitmap.getHeight()) / 2;
            mRayRect.right = mRayRect.left + mRayBitmap.getWidth();
            mRayRect.bottom = mRayRect.top + mRayBitmap.getHeight();

            // mRayRect keeps the start position, while mRayDrawRect is the moving copy that
            // computeScroll offsets from it.
            mRayDrawRect.set(mRayRect);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        mSymmetryScroll.computeScroll();
        if (mSymmetryScroll.needUpdate()) {

            float percent = mSymmetryScroll.computePercent();

            invalidate();

            // The travel spans the curve width plus the ray width. With a 200-wide curve and a
            // 50-wide ray, percent 0 leaves the ray just left of the curve, and percent 1 shifts
            // it 250 so it sits just right of the curve.
            mRayDrawRect.offsetTo(
                    mRayRect.left
                            + Math.round((mCurveBitmap.getWidth() + mRayBitmap.getWidth()) * percent),
                    mRayRect.top);

            // bounce back and forth
            if (mSymmetryScroll.isFinished()) {
                mSymmetryScroll.startScroll(!mSymmetryScroll.isPositive(),
                        YayDef.YAY_ANIM_INTERPOLATOR);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layer holds only the curve, so the SRC_ATOP step below limits the ray to the curve's
        // pixels rather than to whatever the parent drew underneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(mCurveBitmap, null, mCurveRect, mPaint);

        // draw the ray only where the curve is opaque
        mPaint.setXfermode(mRayXfermode);
        canvas.drawBitmap(mRayBitmap, null, mRayDrawRect, mPaint);
        // The same paint is passed to saveLayer and to the curve draw on the next frame, so the
        // xfermode must be cleared here.
        mPaint.setXfermode(null);

        canvas.restoreToCount(layer);
    }

    public void startAnim() {

        LogEx.i(tag(), "hit");

        mSymmetryScroll.setIsPositive(false);
        mSymmetryScroll.startScroll(true, YayDef.YAY_ANIM_INTERPOLATOR);

        invalidate();
    }

    public void stopAnimIf() {

        LogEx.i(tag(), "hit");

        // Invalidating after the forced finish redraws the current frame, and the ray moves only
        // when the scroller reports an update.
        mSymmetryScroll.forceFinished();
        invalidate();
    }
}
