/*
 * Invisible image view that marks where the speech input button sits in a fragment's layout. It
 * listens to fragment events and keeps a reference to the fragment only between view creation and
 * view destruction. getAsrBtnPos maps its own top-left corner into the coordinates of the page's
 * page_content view, so something else can be placed at that spot.
 */
package com.yunos.tvhelper.ui.rc.asr;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.rc.R;

public class AsrPlaceholder extends AppCompatImageView implements
        UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public AsrPlaceholder(Context context) {
        super(context);
        constructor();
    }

    public AsrPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public AsrPlaceholder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        // It stays invisible but still takes up layout space, so its position reflects where the
        // button would be.
        setVisibility(View.INVISIBLE);
        setImageResource(R.drawable.ic_asr_btn_selector);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
        }
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // The reference is only valid while the fragment's view exists, and getAsrBtnPos relies on
        // it.
        mFragment = fragment;
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        // Dropped here, so getAsrBtnPos after the view is destroyed fails its assertion.
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    public Point getAsrBtnPos() {
        AssertEx.logic(mFragment != null); // must be called after Fragment.onViewCreated()

        Point pos = new Point(0, 0);
        // Assumes page_content is a ViewGroup.
        ViewGroup target = (ViewGroup) mFragment.page().view().findViewById(R.id.page_content);

        // Maps the origin (0, 0) of this view up through its parents into target's coordinate
        // space.
        pos = ViewUtil.convertViewCoordinate_up(pos, this, target);
        return pos;
    }

    private BaseFragment mFragment;
    private boolean mOnFinishInflateCalled;
}
