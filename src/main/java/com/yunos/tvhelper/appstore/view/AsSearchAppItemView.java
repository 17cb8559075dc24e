/*
 * A search result row that finds an image-only tile and three text views after inflation. It
 * exposes them as public fields, so callers fill the image, name, install count and size
 * themselves.
 */
package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.R;

public class AsSearchAppItemView extends LinearLayout {

    public AsSearchAppItemView(Context context) {
        super(context);
        constructor();
    }

    public AsSearchAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public AsSearchAppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast requires the layout's view with this ID to be an AsAppItemView_OnlyImg; any
        // other view type throws ClassCastException.
        mAppImgView = (AsAppItemView_OnlyImg) findViewById(R.id.as_searchapp_img);
        mAppNameView = (TextView) findViewById(R.id.as_app_item_name);
        mAppInstallTimesView = (TextView) findViewById(R.id.as_app_item_install_times);
        mAppSizeView = (TextView) findViewById(R.id.as_app_item_size);
    }

    /**
     * These fields stay null until onFinishInflate has run, so callers must use them only on an
     * inflated row.
     */
    public AsAppItemView_OnlyImg mAppImgView;
    public TextView mAppNameView;
    public TextView mAppInstallTimesView;
    public TextView mAppSizeView;
}
