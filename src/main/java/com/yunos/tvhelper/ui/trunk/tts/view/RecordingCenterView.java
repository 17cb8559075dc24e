/*
 * A vertical compound view pairing a record-control icon with a title. It inflates its own layout
 * when constructed and starts in the start-recording state. Callers switch it between start, stop
 * and retry directly with setRecordStatus or setRetry. They can also use updateStatus, which asks
 * the listener given to setActionListener whether canGoRight() holds.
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

public class RecordingCenterView extends LinearLayout {
    private ImageView mControlBtn;
    private TextView mControlTitle;
    private IControlActions mActionListener;


    /**
     * Set once the children are inflated and bound, so onFinishInflate skips a second binding.
     */
    private boolean mIsInflated;

    public RecordingCenterView(Context context) {
        super(context);
        construct();
    }

    public RecordingCenterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    public RecordingCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct();
    }

    /**
     * Every constructor goes through here. It inflates control_item_layout into this view, binds
     * the icon and title, then applies the start-recording defaults.
     */
    private void construct() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.control_item_layout, this);
        mIsInflated = true;
        mControlTitle = findViewById(R.id.tv_control_title);
        mControlBtn = findViewById(R.id.iv_control_btn);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are bound in construct(), which runs for every constructor, so mControlBtn and
        // mControlTitle are usable whether the view is created in code or from XML. The flag
        // keeps this call from rebinding.
        if (mIsInflated) {
            return;
        }
        mIsInflated = true;
        mControlTitle = findViewById(R.id.tv_control_title);
        mControlBtn = findViewById(R.id.iv_control_btn);
        init();
    }

    private void init() {

        mControlBtn.setImageResource(R.mipmap.start_record);
        mControlTitle.setText(LegoApp.ctx().getString(R.string.record_start));

    }

    public void setActionListener(IControlActions listener) {
        mActionListener = listener;
    }

    /**
     * Status 1 shows the stop icon and text. Any other value, including 0 or negatives, returns to
     * the start state.
     */
    public void setRecordStatus(int status) {

        // 1: recording
        if (1 == status) {
            mControlBtn.setImageResource(R.mipmap.stop_record);
            mControlTitle.setText(LegoApp.ctx().getString(R.string.record_stop));
        } else {
            //开始录制
            mControlBtn.setImageResource(R.mipmap.start_record);
            mControlTitle.setText(LegoApp.ctx().getString(R.string.record_start));
        }

    }

    /**
     * Keeps the start icon and changes only the title, to the retry text.
     */
    public void setRetry() {
        //重新录制
        mControlBtn.setImageResource(R.mipmap.start_record);
        mControlTitle.setText(LegoApp.ctx().getString(R.string.record_retry));
    }

    /**
     * Does nothing until setActionListener has been called. Both branches keep the start icon;
     * only the title differs, showing the retry text when canGoRight() is true.
     */
    public void updateStatus() {
        if (null == mActionListener) {
            return;
        }
        if (!mActionListener.canGoRight()) {
            //开始录制
            mControlBtn.setImageResource(R.mipmap.start_record);
            mControlTitle.setText(LegoApp.ctx().getString(R.string.record_start));
        } else {
            //重新录制
            mControlBtn.setImageResource(R.mipmap.start_record);
            mControlTitle.setText(LegoApp.ctx().getString(R.string.record_retry));
        }
    }

}
