/*
 * A key whose face is an image taken from the required rckey_img attribute. After inflation it
 * adds a centred ImageView, sized to the background's intrinsic size, or to wrap_content when
 * there is no background.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.rc.R;

public class RcKey extends RcKeyContainer {

    private String tag() {
        return LogEx.tag(this);
    }

    private Drawable mDrawable;
    private boolean mOnFinishInflateCalled;

    public RcKey(Context context) {
        super(context);
        constructor(null);
    }

    public RcKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public RcKey(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor(attrs);
    }

    private void constructor(AttributeSet attrs) {

        // When built from code without attributes, mDrawable stays null and the ImageView is added
        // with no image.
        if (null != attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RcKey);
            mDrawable = a.getDrawable(R.styleable.RcKey_rckey_img);
            AssertEx.logic("img must be specified", mDrawable != null);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Guard so the image view is added only once.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            ImageView img = new ImageView(getContext());
            img.setImageDrawable(mDrawable);
            img.setScaleType(ImageView.ScaleType.CENTER);

            // Sizing the image to the background's intrinsic width and height lines it up with the
            // key's backdrop, and CENTER scaling keeps the picture unscaled in the middle.
            if (null != getBackground()) {
                addView(img, new FrameLayout.LayoutParams(
                        getBackground().getIntrinsicWidth(),
                        getBackground().getIntrinsicHeight()));
            } else {
                addView(img, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
