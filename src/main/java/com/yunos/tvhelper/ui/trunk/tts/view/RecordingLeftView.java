/*
 * Play-back control shown at the left of the recording page. It inflates control_item_layout into
 * itself and switches between an enabled and a dimmed, non-clickable look according to
 * IControlActions.canPlay. updateStatus has no effect until setActionListener is called, and the
 * fragment calls it after each step change and recording result.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.ui.trunk.R;

public class RecordingLeftView extends LinearLayout {

    private TextView mControlTitle;
    private ImageView mControlBtn;
    private boolean mIsInflated;
    private IControlActions mActionListener;

    public RecordingLeftView(Context context) {
        super(context);
        construct();
    }

    public RecordingLeftView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    public RecordingLeftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct();
    }

    private void construct() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.control_item_layout, this);
        mIsInflated = true;
        mControlTitle = (TextView) findViewById(R.id.tv_control_title);
        mControlBtn = (ImageView) findViewById(R.id.iv_control_btn);
    }


    /**
     * The listener is queried on every updateStatus call, so its answers reflect the presenter at
     * that moment.
     */
    public void setActionListener(IControlActions mActionListener) {
        this.mActionListener = mActionListener;
    }

    /**
     * The children come from control_item_layout and are looked up in construct, for every
     * constructor. The flag keeps this call from looking them up again.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mIsInflated) {
            return;
        }
        mIsInflated = true;
        mControlTitle = (TextView) findViewById(R.id.tv_control_title);
        mControlBtn = (ImageView) findViewById(R.id.iv_control_btn);
    }

    /**
     * Without a listener the view keeps its current look. With one, a playable recording gives the
     * enabled icon at full alpha. Otherwise it shows the disabled icon at alpha 0.2 and becomes
     * non-clickable, so it stops reacting to taps.
     */
    public void updateStatus() {
        if (mActionListener == null) {
            return;
        }
        if (mActionListener.canPlay()) {
            mControlBtn.setImageResource(R.mipmap.play_record_enable);
            setClickable(true);
            mControlTitle.setAlpha(1.0f);
        } else {
            mControlBtn.setImageResource(R.mipmap.play_record_disable);
            setClickable(false);
            mControlTitle.setAlpha(0.2f);
        }
    }
}
