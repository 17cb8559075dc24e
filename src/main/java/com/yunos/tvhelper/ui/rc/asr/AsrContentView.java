/*
 * Vertical, horizontally centered panel for speech input, holding a ring view driven by volume and
 * a rotating tip text. show makes it visible, starts the ring animation and starts a
 * self-reposting runnable that shows a random tip every 4 seconds on the shared handler. hideIf
 * removes that runnable, stops the ring and hides the panel. Child views are looked up in
 * onFinishInflate, so show, hideIf and setVolume need an inflated layout that contains asr_ring
 * and asr_tip.
 */
package com.yunos.tvhelper.ui.rc.asr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.rc.R;

public class AsrContentView extends LinearLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public AsrContentView(Context context) {
        super(context);
        constructor();
    }

    public AsrContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public AsrContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.asr_bg);
        // Tips are loaded once here, and the rotating runnable picks from them.
        mTips = getResources().getStringArray(R.array.asr_tips);
    }

    /**
     * Delay in milliseconds between tip changes.
     */
    private static final int CHANGE_TIP_DURATION = 4000;

    private Runnable mChangeTipRunnable = new Runnable() {
        @Override
        public void run() {
            // Math.random() is below 1, so the index stays in range. With 5 tips it is 0 to 4, and
            // the same tip can come up twice in a row.
            mTipView.setText(mTips[(int) (mTips.length * Math.random())]);
            // Reposts itself, so the rotation continues until hideIf removes it from the handler.
            LegoApp.handler().postDelayed(mChangeTipRunnable, CHANGE_TIP_DURATION);
        }
    };

    private AsrRingView mRingView;
    private TextView mTipView;
    private String[] mTips;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRingView = (AsrRingView) findViewById(R.id.asr_ring);
        mTipView = (TextView) findViewById(R.id.asr_tip);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        mRingView.startBgRingAnim();
        // Running it directly shows a tip at once and schedules the next change.
        mChangeTipRunnable.run();
    }

    public void hideIf() {
        // Removing the callback first stops the rotation before the panel is hidden.
        LegoApp.handler().removeCallbacks(mChangeTipRunnable);
        mRingView.stopBgRingAnimIf();
        this.setVisibility(View.GONE);
    }

    public void setVolume(int vol) {
        mRingView.setVolume(vol);
    }
}
