/*
 * Takes the button drawable away from the base class, keeps it in mButtonDrawable and draws it
 * itself, centred, after the base drawing. setButtonDrawable, drawableStateChanged and
 * verifyDrawable together keep this private drawable's state and redraws working as the base class
 * would.
 */
package com.yunos.tvhelper.ui.hotmovie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton whose button drawable is drawn in the middle of the view instead of at its start,
 * for the colour and position choices of the danmaku panel.
 */
public class RadioButtonCenter extends RadioButton {

    /**
     * The field has no initializer, so a drawable stored while the super constructor runs is not
     * reset afterwards.
     */
    private Drawable mButtonDrawable;

    public RadioButtonCenter(Context context) {
        super(context);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        mButtonDrawable = drawable;
        // The base class gets no drawable, so it reserves no room at the start.
        super.setButtonDrawable(null);
        if (drawable != null) {
            // The callback lets the drawable request redraws of this view; verifyDrawable must
            // accept it for those requests to take effect.
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mButtonDrawable != null && mButtonDrawable.isStateful()) {
            // Copies the view's states, such as checked and pressed, so the drawable shows the
            // matching look.
            mButtonDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mButtonDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mButtonDrawable != null) {
            // The size falls back to the whole view when the drawable has no intrinsic size. A
            // 40x40 drawable in a 100x60 view lands at left 30, top 10.
            int w = mButtonDrawable.getIntrinsicWidth() > 0 ? mButtonDrawable.getIntrinsicWidth() : getWidth();
            int h = mButtonDrawable.getIntrinsicHeight() > 0 ? mButtonDrawable.getIntrinsicHeight() : getHeight();
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            mButtonDrawable.setBounds(left, top, left + w, top + h);
            mButtonDrawable.draw(canvas);
        }
    }
}
