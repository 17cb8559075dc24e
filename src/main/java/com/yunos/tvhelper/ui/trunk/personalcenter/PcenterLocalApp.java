/*
 * Shows one local-app grid cell: an image, a title, and the operation and tracking data that drive
 * its click handling. The children are found once inflation finishes. setOpParam then fills them
 * from a cell parameter object, so it must run after inflation.
 */
package com.yunos.tvhelper.ui.trunk.personalcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.view.RatioLayout;
import com.yunos.tvhelper.ui.trunk.R;

public class PcenterLocalApp extends RatioLayout {
    // ////////////////////////////////////////////////////
    // attr
    private ImageView mImgView;
    private TextView mTextView;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setOpParam uses both fields, so the view must be inflated from a layout that contains
        // these ids before it is called.
        mImgView = (ImageView) findViewById(R.id.pcenter_localapp_img);
        mTextView = (TextView) findViewById(R.id.pcenter_localapp_text);
    }

    // ////////////////////////////////////////////////////
    public PcenterLocalApp(Context context) {
        super(context);
        constructor();
    }

    public PcenterLocalApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public PcenterLocalApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {

    }

    // ////////////////////////////////////////////////////
    public void setOpParam(UiAppDef.OpCellParam opParam) {
        // A null parameter is a logic error; its fields are read right away.
        AssertEx.logic(null != opParam);

        // The biz type's default image resource shows until the load finishes. centerCrop fills
        // the cell, and dontAnimate skips the fade when the image replaces it.
        Glide.with(getContext()).load(opParam.img)
             .placeholder(opParam.bizType.mDefaultImgResId)
             .centerCrop()
             .dontAnimate()
             .into(mImgView);

        mTextView.setText(opParam.title);
        // Attaches the biz type, extra data and tracking parameter to this view, so the click
        // listener installed next can act on them.
        OpUtils.setOpParam(PcenterLocalApp.this, opParam.bizType, opParam.extra);
        OpUtils.setUtParam(PcenterLocalApp.this, opParam.ut);
        OpUtils.autoClickListener(PcenterLocalApp.this);
    }
}
