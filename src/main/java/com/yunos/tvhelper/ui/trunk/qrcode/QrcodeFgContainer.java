/*
 * Cuts a transparent hole through this container's own drawing at the position of its viewfinder
 * child, so whatever lies behind the container shows through there. The child is looked up once
 * after inflation, its bounds are mapped into this container's coordinates whenever layout
 * changes, and onDraw erases that rectangle. The layout must contain a view with the viewfinder id
 * before the first layout pass.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.ui.trunk.R;

public class QrcodeFgContainer extends FrameLayout {

    // ------ [viewfinder hole start]
    //   (make viewfinder looks as "screen hole")
    private Rect mTempRect = new Rect();
    /**
     * The CLEAR transfer mode set in constructor() makes drawing with this paint erase pixels to
     * transparent instead of painting a color.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // ------ [viewfinder hole end]

    private boolean mOnFinishInflateCalled;
    private View mViewFinder;
    private Rect mViewFinderRect;

    private String tag() {
        return LogEx.tag(this);
    }

////////////////////////////////////////
// life cycle

    public QrcodeFgContainer(Context context) {
        super(context);
        constructor();
    }

    public QrcodeFgContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public QrcodeFgContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // FrameLayout is a ViewGroup, which skips onDraw by default; without this no hole would be
        // cut.
        setWillNotDraw(false);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Guards the lookup so it runs only once even if onFinishInflate is called again.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            mViewFinder = findViewById(R.id.qrcode_viewfinder);
        }
    }

////////////////////////////////////////
// viewfinder hole

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The rectangle is kept between passes and recomputed only when this container's bounds
        // changed.
        if (changed) {
            // Starts from the child's own size at origin 0,0, its local coordinates, before the
            // conversion up to this container.
            mTempRect.set(0, 0, mViewFinder.getWidth(), mViewFinder.getHeight());
            mViewFinderRect = ViewUtil.convertViewRect_up(mTempRect, mViewFinder, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs after super draws the background and before children are dispatched, so the
        // background is erased inside the rectangle while the viewfinder child still draws on top
        // of the hole.
        canvas.drawRect(mViewFinderRect, mPaint);
    }

}
