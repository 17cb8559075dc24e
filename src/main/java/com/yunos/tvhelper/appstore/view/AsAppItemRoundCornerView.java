/*
 * A frame layout that draws its children with rounded corners. Corner radius and colour come from
 * resources when the view is built. Each draw builds a path covering only the area outside a
 * rounded rectangle the size of the canvas, then draws the children and paints over that corner
 * area. If the configured colour is 0, the corners are cleared to transparency inside an offscreen
 * layer. Otherwise they are painted with the background colour directly.
 */
package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.tvhelper.R;

public class AsAppItemRoundCornerView extends FrameLayout {

    public AsAppItemRoundCornerView(Context context) {
        super(context);
        constructor();
    }

    public AsAppItemRoundCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public AsAppItemRoundCornerView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        mRoundCornerPixels = getResources().getDimensionPixelSize(R.dimen.as_appitem_roundcorner);
        mRouncCornerColor = getResources().getColor(R.color.screen_background);

        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setting this to false makes sure a layout with no background of its own still runs draw,
        // so the corners get masked.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        mRectF.set(0, 0,
                canvas.getWidth(), canvas.getHeight());
        mPath.reset();
        mPath.addRoundRect(mRectF, mRoundCornerPixels, mRoundCornerPixels, Path.Direction.CCW);
        // INVERSE_WINDING turns the rounded rectangle into its outside, so filling the path
        // touches only the four corner areas.
        mPath.setFillType(Path.FillType.INVERSE_WINDING);

        mPaint.setColor(mRouncCornerColor);

        // A colour int of 0 is fully transparent, so painting with it would show nothing; in that
        // case the corners have to be cleared instead.
        if(0 == mRouncCornerColor) {
            draw_normal(canvas);
        } else {
            draw_optimizeForHaveRoundConerColor(canvas);
        }
    }

    private void draw_normal(Canvas canvas) {
        // The offscreen layer means CLEAR only wipes pixels drawn by this view's children, and
        // restore then composites the result with see-through corners.
        canvas.saveLayerAlpha(mRectF, 0xff, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        super.draw(canvas);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    private void draw_optimizeForHaveRoundConerColor(Canvas canvas) {
        super.draw(canvas);
        // The paint is shared with draw_normal, so its CLEAR mode is reset here; otherwise this
        // path would erase the corners instead of filling them.
        mPaint.setXfermode(null);
        canvas.drawPath(mPath, mPaint);
    }

    private int mRoundCornerPixels;
    private int mRouncCornerColor;
    private Paint mPaint = new Paint();
    private RectF mRectF = new RectF();
    private Path mPath = new Path();
}
