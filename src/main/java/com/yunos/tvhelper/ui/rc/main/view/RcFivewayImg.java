/*
 * Five-way pad view that draws its pressed state with an image: a default image is shown at
 * construction, and the image named by the fiveway_img attribute is loaded later, once the hosting
 * fragment reports its view created. Each state change from the base touch logic is forwarded to
 * the image as a single drawable state, so the image resource is expected to react to the
 * state_5way attributes. The load is posted to the app handler and removed again when the fragment
 * view is destroyed.
 */
package com.yunos.tvhelper.ui.rc.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.rc.R;

public class RcFivewayImg extends RcFivewayView implements UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcFivewayImg(Context context) {
        super(context);
        constructor(null);
    }

    public RcFivewayImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public RcFivewayImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    private void constructor(AttributeSet attrs) {
        int defaultId = -1;

        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RcFivewayImg);
            mImgResId = ta.getResourceId(R.styleable.RcFivewayImg_fiveway_img, -1);
            AssertEx.logic("have you specified FivewayView_fiveway_img?", -1 != mImgResId);

            defaultId = ta.getResourceId(R.styleable.RcFivewayImg_fiveway_default, -1);
            AssertEx.logic("have you specified RcFivewayImg_fiveway_default?", -1 != defaultId);

            ta.recycle();

        } else {
            mImgResId = -1;
        }

        // The ImageView is the first child added to this freshly constructed frame, so index 0
        // retrieves it.
        addView(new ImageView(getContext()));
        mImgView = (ImageView)getChildAt(0);
        mImgView.setImageResource(defaultId);
        mImgView.setScaleType(ImageView.ScaleType.CENTER);
        setImgWay(R.attr.state_5way_normal);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        System.gc();

        // The load runs in a posted runnable after the current callback returns;
        // onFragmentDestroyView removes it if it has not run yet.
        LegoApp.handler().post(mLoadImgRunnable);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        LegoApp.handler().removeCallbacks(mLoadImgRunnable);
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }


    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    protected void onUpdateFivewayStat(int oldWay, int newWay) {
        super.onUpdateFivewayStat(oldWay, newWay);
        setImgWay(newWay);
    }

    public void setImgWay(int wayId) {
        if (null != mImgView) {
            // Replaces the image's drawable state with just this one attribute id, without merging
            // the view's own states; e.g. state_5way_pressed_left while the left arrow is held.
            mImgView.setImageState(new int[] { wayId }, false);
        }
    }

    private int mImgResId;
    private ImageView mImgView;

    private Runnable mLoadImgRunnable = new Runnable() {
        @Override
        public void run() {
            System.gc();

            AssertEx.logic(-1 != mImgResId);

            try {
                mImgView.setImageResource(mImgResId);

            } catch (Throwable e) {
                LogEx.e(tag(), "load fiveway image failed: " + e.toString());
                // Any Throwable during the load drops the image view, so later setImgWay calls do
                // nothing.
                mImgView = null;
            }
        }
    };
}
