/*
 * Next/submit control shown at the right of the recording page, inflated from the same
 * control_item_layout as the left view. init starts it as a disabled-looking "next" button.
 * updateStatus then switches it into submit mode on the last statement and into next mode
 * otherwise, asking IControlActions each time. The fragment reacts to its clicks by moving the
 * pager or opening the submit popup.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.R;

public class RecordingRightView extends LinearLayout {

    private TextView mControlTitle;
    private boolean mIsInflated;
    private ImageView mControlBtn;
    private IControlActions mActionListener;

    public RecordingRightView(Context context) {
        super(context);
        construct();
    }

    public RecordingRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    public RecordingRightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct();
    }

    private void construct() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.control_item_layout, this);
        // Set here because construct runs for every constructor, so the lookup in onFinishInflate
        // is skipped.
        mIsInflated = true;
        mControlTitle = (TextView) findViewById(R.id.tv_control_title);
        mControlBtn = (ImageView) findViewById(R.id.iv_control_btn);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mIsInflated) {
            return;
        }
        mIsInflated = true;
        mControlTitle = (TextView) findViewById(R.id.tv_control_title);
        mControlBtn = (ImageView) findViewById(R.id.iv_control_btn);
        init();
    }

    /**
     * Default look before any listener answers: a "next" title with the disabled icon.
     */
    private void init() {
        mControlTitle.setText(LegoApp.ctx().getString(R.string.record_next));
        mControlBtn.setImageResource(R.mipmap.record_next_disable);
    }

    public void setActionListener(IControlActions actionListener) {
        this.mActionListener = actionListener;
    }

    /**
     * On the last statement the title becomes "submit", and the view is enabled only when
     * canSubmit holds; otherwise it shows the disabled icon at alpha 0.2. Before the last
     * statement the title is always "next", and canGoRight only picks between the enabled icon at
     * full alpha and the disabled icon at 0.2.
     */
    public void updateStatus() {
        if (mActionListener == null) {
            return;
        }
        if (mActionListener.isLastStatement()) {
            mControlTitle.setText(LegoApp.ctx().getString(R.string.record_submit));
            if (mActionListener.canSubmit()) {
                mControlTitle.setAlpha(1.0f);
                mControlBtn.setImageResource(R.mipmap.submit_record);
                setEnabled(true);
            }else{
                mControlBtn.setImageResource(R.mipmap.submit_record_disable);
                setEnabled(false);
                mControlTitle.setAlpha(0.2f);
            }

        } else {
            // Kept enabled even when moving on is not allowed, so a tap still reaches the
            // fragment, which answers with RecordNextPopup.
            setEnabled(true);
            if (mActionListener.canGoRight()) {
                mControlTitle.setText(LegoApp.ctx().getString(R.string.record_next));
                mControlBtn.setImageResource(R.mipmap.record_next_enable);
                mControlTitle.setAlpha(1.0f);
            } else {
                mControlTitle.setText(LegoApp.ctx().getString(R.string.record_next));
                mControlBtn.setImageResource(R.mipmap.record_next_disable);
                mControlTitle.setAlpha(0.2f);
            }
        }
    }
}
