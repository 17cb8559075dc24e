/*
 * Abstract base for app tile views in the store. It reads the expected image width and height from
 * resources and keeps their height-to-width ratio for subclasses to size themselves. After
 * inflation it finds the image, name, update flag, status layer and status text child views by ID.
 * Public setters then fill or show those children. reset() delegates to each subclass's
 * resetElements, so each tile type decides which elements to clear when it is reused.
 */
package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.universalimageloader.UilMgr;
import com.yunos.tvhelper.universalimageloader.UilOpt;

public abstract class AsAppItemViewBase extends FrameLayout {

    public AsAppItemViewBase(Context context) {
        super(context);
        constructor();
    }

    public AsAppItemViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public AsAppItemViewBase(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // Dimensions are read as floats and rounded to whole pixels, so a value such as 149.6
        // becomes 150.
        mImgExpectedW = Math.round( getContext().getResources()
                .getDimension(R.dimen.as_appitem_img_w_expected) );
        mImgExpectedH = Math.round( getContext().getResources()
                .getDimension(R.dimen.as_appitem_img_h_expected) );

        // Worked example: a 300 by 200 expected image gives a ratio of 200 / 300, about 0.667,
        // which grid subclasses multiply by their width to get the height.
        mRatio = (float)mImgExpectedH / (float)mImgExpectedW;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setWillNotDraw(false);

        // The layout must provide these IDs; any child that is missing stays null, and the setter
        // that uses it would then fail.
        mAppImgView = (ImageView) findViewById(R.id.as_app_item_img);
        mAppNameView = (TextView) findViewById(R.id.as_app_item_name);
        mAppUpdateFlagView = findViewById(R.id.as_app_item_updateflag);
        mStatLayer = findViewById(R.id.as_app_item_statlayer);
        mStatInfo = (TextView) findViewById(R.id.as_app_item_statinfo);
    }

    protected abstract void resetElements();

    /**
     * This is final so every caller goes through one entry point, while subclasses only supply
     * resetElements.
     */
    public final void reset() {
        resetElements();
    }

    public void setAppImage(Bitmap img) {
        AssertEx.logic(img != null);
        UilMgr.getUil().displayImage("", mAppImgView, UilOpt.asOpt());
        // The bitmap is set directly on the view after the image loader has been called on that
        // same view.
        mAppImgView.setImageBitmap(img);
    }

    public void setAppImage(String imgUrl) {
        AssertEx.logic( StrUtil.isValidStr(imgUrl) );
        UilMgr.getUil().displayImage(imgUrl, mAppImgView,
                UilOpt.asOpt());
    }

    public void setAppName(String appName) {
        AssertEx.logic( StrUtil.isValidStr(appName) );
        // The name view is made visible again here because hideAppName may have set it to GONE on
        // an earlier use of this tile.
        mAppNameView.setVisibility(VISIBLE);
        mAppNameView.setText(appName);
    }

    public void hideAppName() {
        mAppNameView.setVisibility(GONE);
    }

    public void setUpdateable() {
        mAppUpdateFlagView.setVisibility(VISIBLE);
    }

    public void setStatInfo(String statStr) {
        AssertEx.logic( StrUtil.isValidStr(statStr) );
        // The status layer and its text are both made visible, undoing showOnlyWaitingIcon, which
        // hides the text.
        mStatLayer.setVisibility(VISIBLE);
        mStatInfo.setVisibility(VISIBLE);
        mStatInfo.setText(statStr);
    }

    public void showOnlyWaitingIcon() {
        // The layer stays visible with its text GONE, so only the layer's other content, such as a
        // waiting icon, shows.
        mStatLayer.setVisibility(VISIBLE);
        mStatInfo.setVisibility(GONE);
    }

    protected TextView mAppNameView;
    protected ImageView mAppImgView;
    protected View mAppUpdateFlagView;
    protected View mStatLayer;
    protected TextView mStatInfo;
    protected int mImgExpectedW, mImgExpectedH;
    protected int mShadowLRPadding, mShadowBtmPadding;

    protected float mRatio;
}
