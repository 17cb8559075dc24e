/*
 * Lays out one title row with a text label and an optional image beside it, horizontally. The
 * label comes from the first inflated child and the image from the second. The image stays hidden
 * until setRightImg is called. While the image is shown and the width is exact, onMeasure caps the
 * label's width so the label and image fit in the row together.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class TitleElemView_title extends LinearLayout {

    // logcat tag
    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////////////////////////

    public TitleElemView_title(final Context context) {
        super(context);
        constructor();
    }

    public TitleElemView_title(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TitleElemView_title(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Baseline alignment is off, so the children are not shifted to line up their text
        // baselines.
        setBaselineAligned(false);
    }

    private TextView mTextView;
    private ImageView mRightImgView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout XML must put a TextView first and an ImageView second, or these casts fail.
        mTextView = (TextView) getChildAt(0);
        mRightImgView = (ImageView) getChildAt(1);

        // The image starts hidden, so a row with no right image gives its whole width to the
        // label.
        mRightImgView.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
            // This runs only for an exact, positive width with the image visible. In any other
            // case the label keeps whatever max width it had before.
            if ((parentWidth > 0) && (mRightImgView.getVisibility() == VISIBLE)) {
                // A spec of 0 is UNSPECIFIED with size 0, so the image reports its natural width.
                mRightImgView.measure(0, heightMeasureSpec);
                final MarginLayoutParams lp = (MarginLayoutParams) mRightImgView.getLayoutParams();
                // For example, a width of 300, an image 40 wide and a left margin of 8 give the
                // label a max width of 252.
                mTextView.setMaxWidth(parentWidth - mRightImgView.getMeasuredWidth() - lp.leftMargin);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(final String title) {
        // The title must be a non-empty string.
        AssertEx.logic(StrUtil.isValidStr(title));

        mTextView.setText(title);
    }

    public void setTitleColor(final int textColorResId) {
        // 似乎只能用ColorStateList，如果直接用int color，则文本恒定显示这个color，也就看不到selector的效果
        mTextView.setTextColor(getResources().getColorStateList(textColorResId));
    }

    /** -1: no image. */
    public void setLeftImg(final int drawableResId) {
        // The drawable sits inside the TextView, so it counts within the label's max width.
        Drawable d = (-1 == drawableResId) ? null : getResources().getDrawable(drawableResId);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    public void setRightImg(final int drawableResId) {
        // -1 means "no image" elsewhere, so it is rejected here, and this class offers no way to
        // hide the image again.
        AssertEx.logic(drawableResId != -1);

        mRightImgView.setImageResource(drawableResId);
        mRightImgView.setVisibility(VISIBLE);
    }
}
