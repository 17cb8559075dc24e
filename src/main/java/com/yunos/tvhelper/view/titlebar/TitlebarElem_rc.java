/*
 * An image button in the title bar that opens RemoteControlActivity from the owning
 * TvhelperActivity. Every constructor sets the centered switch_to_rc_selector image. The click
 * listener is attached only by setActivity, so the view does nothing on click until an activity is
 * supplied.
 */
package com.yunos.tvhelper.view.titlebar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;

public class TitlebarElem_rc extends ImageView {

    private TvhelperActivity mActivity;

    private String tag() {
        return LogEx.tag(this);
    }

    ///////////////////////////////////////////////////////////////////////////

    public TitlebarElem_rc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    public TitlebarElem_rc(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TitlebarElem_rc(Context context) {
        super(context);
        constructor();
    }

    private void constructor() {
        setScaleType(ImageView.ScaleType.CENTER);
        setImageResource(R.drawable.switch_to_rc_selector);
    }

    ///////////////////////////////////////////////////////////////////////////

    public void setActivity(TvhelperActivity activity) {
        AssertEx.logic(null != activity);
        AssertEx.logic(null == mActivity);
        mActivity = activity;
        setOnClickListener(mClickListener);
    }

    /**
     * Builds an explicit intent, using the stored activity both as its context and as the caller
     * that starts it.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.startActivity(new Intent(mActivity, RemoteControlActivity.class));
        }
    };
}
