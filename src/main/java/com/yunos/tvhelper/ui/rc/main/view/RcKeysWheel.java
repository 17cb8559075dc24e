/*
 * A frame whose first child is an image. setImgWay pushes a single state value into that image's
 * drawable state, so a state-list image can show which way is active. getCenterRadius returns a
 * fixed 42dp converted to pixels.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.lego.LegoApp;

public class RcKeysWheel extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    private boolean mOnFinishInflateCalled;
    private ImageView mImg;

    public RcKeysWheel(Context context) {
        super(context);
        constructor();
    }

    public RcKeysWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcKeysWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
            // The layout must put the ImageView first, and setImgWay must not be called before
            // inflation finishes, while mImg is still null.
            mImg = (ImageView) getChildAt(0);
        }
    }

    public void setImgWay(int way) {
        // The false flag replaces the image's state with just this one value instead of merging it
        // with the view's own states.
        mImg.setImageState(new int[] {
            way
        }, false);
    }

    public int getCenterRadius() {
        return MetricsUtil.dpToPixel_int(LegoApp.ctx(), 42f);
    }
}
