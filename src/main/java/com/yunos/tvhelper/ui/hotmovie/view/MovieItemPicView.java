/*
 * Sizes a poster frame to a fixed width-to-height ratio taken from the item_w and item_h XML
 * attributes. onMeasure derives the height from the width, onFinishInflate binds the picture and
 * mark children, and setPostOpMark loads the poster through Glide and sets the mark when its URL
 * is valid.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.view.OpMarkView;
import com.yunos.tvhelper.ui.hotmovie.R;

public class MovieItemPicView extends FrameLayout {

    private OpMarkView mOpMarkView;
    private ImageView mPicView;

    /**
     * The 1:1 default applies when the view is built in code or the attributes are absent.
     */
    private int mItemW = 1;
    private int mItemH = 1;

    public MovieItemPicView(Context context) {
        super(context);
        constructor(context, null);
    }

    public MovieItemPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs);
    }

    public MovieItemPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs);
    }

    private void constructor(Context context, AttributeSet attrs) {
        // Construction from code has no attributes, so the 1:1 ratio stays.
        if(null == attrs) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MovieItemPicView);
        mItemW = ta.getInteger(R.styleable.MovieItemPicView_item_w, 1);
        mItemH = ta.getInt(R.styleable.MovieItemPicView_item_h, 1);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division after multiplying; e.g. width 300 with item_w 16 and item_h 9 gives
        // 300*9/16 = 168.
        int heightSize = widthSize * mItemH /mItemW;
        // Both specs are EXACTLY, so the children are measured into the computed box whatever mode
        // the parent passed.
        int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPicView = (ImageView) findViewById(R.id.movie_item_pic);
        mOpMarkView = (OpMarkView) findViewById(R.id.opcell_mark);
    }

    public void setPostOpMark(String picUrl, String opMarkUrl) {
        Glide.with(this.getContext())
                .load(picUrl)
                .dontAnimate()
                .centerCrop()
                .into(mPicView);

        // With an invalid mark URL, the mark view is left as it was.
        if (StrUtil.isValidStr(opMarkUrl)) {
            mOpMarkView.setMark(opMarkUrl);
        }
    }

}
