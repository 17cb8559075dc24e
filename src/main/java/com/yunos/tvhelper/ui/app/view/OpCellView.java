/*
 * Fills one operation cell from a UiAppDef.OpCellParam: the image container's ratio, the image
 * loaded with Glide over the biz type's default, the mark and the title. The same call records the
 * operation and optional ut parameters on the view through OpUtils and installs the click
 * listener, so the cell is not actionable until setOpParam has run after inflation.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;

/**
 * One operation cell: an image (ratio percent high of its width), its corner mark and a title. A
 * click performs the cell's operation.
 */
public class OpCellView extends LinearLayout {

    private RatioLayout mImgContainer;
    private ImageView mImgView;
    private OpMarkView mMarkView;
    private TextView mTitleView;

    /**
     * Guards against looking the children up more than once if onFinishInflate is called again.
     */
    private boolean mOnFinishInflateCalled;

    public OpCellView(Context context) {
        super(context);
    }

    public OpCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mOnFinishInflateCalled) {
            return;
        }
        mOnFinishInflateCalled = true;

        mImgContainer = (RatioLayout) findViewById(R.id.opcell_img_container);
        mImgView = (ImageView) findViewById(R.id.opcell_img);
        mMarkView = (OpMarkView) findViewById(R.id.opcell_mark);
        mTitleView = (TextView) findViewById(R.id.opcell_title);
    }

    /**
     * Needs the child views found in onFinishInflate, so it works only on a cell inflated from its
     * layout.
     */
    public void setOpParam(UiAppDef.OpCellParam param) {
        AssertEx.logic(null != param);
        AssertEx.logic(null != param.bizType);

        // A ratio of 0 or less keeps whatever ratio the container already had.
        if (param.ratio > 0) {
            mImgContainer.setRatio(param.ratio, true);
        }
        // The biz type's default image shows until the real one loads, and when it fails.
        Glide.with(getContext()).load(param.img).placeholder(param.bizType.mDefaultImgResId)
                .centerCrop().dontAnimate().into(mImgView);
        // An empty or invalid mark URL hides the mark view.
        mMarkView.setMark(param.mark);
        mTitleView.setText(param.title);

        // The operation and ut data are stored before the click listener is installed, which comes
        // last.
        OpUtils.setOpParam(this, param.bizType, param.extra);
        // ut is optional; without it no ut parameters are set.
        if (null != param.ut) {
            OpUtils.setUtParam(this, param.ut);
        }
        OpUtils.autoClickListener(this);
    }
}
