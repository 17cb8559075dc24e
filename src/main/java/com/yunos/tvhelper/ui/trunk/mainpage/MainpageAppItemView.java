/*
 * Clickable main page cell for one app, showing an image and a title. Its child views are looked
 * up once inflation finishes. setOpParam then fills them from an OpCellParam, loading the image
 * through Glide, and hands the biz type, extra and a tracking name to OpUtils for click handling.
 */
package com.yunos.tvhelper.ui.trunk.mainpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.trunk.R;

public class MainpageAppItemView extends FrameLayout {
    // /////////////////////////////////////////////////////
    // def

    private String tag() {
        return LogEx.tag(this);
    }

    private ImageView mImgView;
    private TextView mTextView;

    // /////////////////////////////////////////////////////
    // function of view

    public MainpageAppItemView(Context context) {
        super(context);
        constructor();
    }

    public MainpageAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public MainpageAppItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        // The selector background gives the cell its pressed and focused look whichever
        // constructor ran.
        setBackgroundResource(R.drawable.app_content_selector);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both ids must be in the inflated layout; before onFinishInflate these fields are null,
        // so setOpParam may only be called on an inflated instance.
        mImgView = (ImageView) findViewById(R.id.mainpage_app_img);

        mTextView = (TextView) findViewById(R.id.mainpage_app_text);
    }

    public void setOpParam(UiAppDef.OpCellParam param) {
        AssertEx.logic(null != param);

        // The biz type's default image shows while the remote image loads; dontAnimate stops a
        // fade when the cell is rebound.
        Glide.with(getContext()).load(param.img).placeholder(param.bizType.mDefaultImgResId)
                .centerCrop().dontAnimate().into(mImgView);

        mTextView.setText(param.title);

        // /////////////////////////////////////////////////////
        // UT

        OpDef.OpUtParam_ctrl utParam = new OpDef.OpUtParam_ctrl();
        // The tracking name is prefix plus title, e.g. title "Music" gives "MAINPAGE_APP_Music".
        utParam.mCtrl = "MAINPAGE_APP_" + param.title;

        OpUtils.setOpParam(this, param.bizType, param.extra);
        OpUtils.setUtParam(this, utParam);
        OpUtils.autoClickListener(this);
    }
}
