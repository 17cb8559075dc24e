/*
 * Vertical main page entry cell, image above a centered title. Child views are found once
 * inflation finishes. setOpParam fills them from an OpCellParam and hands the biz type, extra and
 * a tracking name to OpUtils for click handling, as the app cells do with another prefix.
 */
package com.yunos.tvhelper.ui.trunk.mainpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.trunk.R;

public class MainpageEntryItemView extends LinearLayout {
    // /////////////////////////////////////////////////////
    // def

    private String tag() {
        return LogEx.tag(this);
    }

    private ImageView mImgView;
    private TextView mTextView;

    // /////////////////////////////////////////////////////
    // function of view

    public MainpageEntryItemView(Context context) {
        super(context);
        constructor();
    }

    public MainpageEntryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public MainpageEntryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        // Orientation, gravity and background are set in code, so the entry layout need not
        // declare them.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.app_content_selector);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the entry layout; the fields stay null until inflation ends.
        mImgView = (ImageView) findViewById(R.id.mainpage_entry_img);

        mTextView = (TextView) findViewById(R.id.mainpage_entry_text);
    }

    public void setOpParam(UiAppDef.OpCellParam param) {
        AssertEx.logic(null != param);

        // The biz type's default image is the placeholder; centerCrop fills the square without
        // stretching.
        Glide.with(getContext()).load(param.img).placeholder(param.bizType.mDefaultImgResId)
                .centerCrop().dontAnimate().into(mImgView);

        mTextView.setText(param.title);

        // /////////////////////////////////////////////////////
        // UT

        OpDef.OpUtParam_ctrl utParam = new OpDef.OpUtParam_ctrl();
        // E.g. title "Live" gives "MAINPAGE_ENTRY_Live".
        utParam.mCtrl = "MAINPAGE_ENTRY_" + param.title;

        OpUtils.setOpParam(this, param.bizType, param.extra);
        OpUtils.setUtParam(this, utParam);
        OpUtils.autoClickListener(this);
    }
}
