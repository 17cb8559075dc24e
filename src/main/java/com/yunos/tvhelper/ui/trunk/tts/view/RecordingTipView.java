/*
 * Overlay that shows image tips in two slots, a centre slot and a right slot, each with its own
 * close button. Each TIP_TYPE carries its image resource, and showRecordTip picks the slot from
 * the constant: START, WORK, SUCCESS and RETRY fill the centre and hide the right slot, while
 * FINISH fills the right and hides the centre. Close buttons make a tip INVISIBLE, keeping its
 * layout space, whereas hideCenterTip and hideRightTip make it GONE.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.tvhelper.ui.trunk.R;

public class RecordingTipView extends FrameLayout {
    private ImageView mCenterTipView;
    private ImageView mCenterTipClose;
    private ImageView mRightTipView;
    private ImageView mRightTipClose;
    boolean mIsInflated = false;

    public RecordingTipView(@NonNull Context context) {
        super(context);
        constructor();
    }

    public RecordingTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }


    public RecordingTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    /**
     * Public and callable again, so the flag stops the layout from being inflated into this view a
     * second time.
     */
    public void constructor() {
        if (mIsInflated) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_tip, this);
        mIsInflated = true;
        mCenterTipView = (ImageView) findViewById(R.id.iv_center_tip);
        mCenterTipClose = (ImageView) findViewById(R.id.iv_tip_center_close);
        mRightTipView = (ImageView) findViewById(R.id.iv_right_tip);
        mRightTipClose = (ImageView) findViewById(R.id.iv_tip_right_close);

        mCenterTipClose.setOnClickListener(mOnClickListener);
        mRightTipClose.setOnClickListener(mOnClickListener);
    }

    /**
     * Each close button hides only its own tip image.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_tip_center_close) {
                mCenterTipView.setVisibility(INVISIBLE);
            } else if (id == R.id.iv_tip_right_close) {
                mRightTipView.setVisibility(INVISIBLE);

            }
        }
    };

    /**
     * Each constant holds the image shown for that tip; the slot used depends on the constant
     * itself, not on the resource.
     */
    public enum TIP_TYPE {
        START(R.mipmap.tip_record_start),
        WORK(R.mipmap.tip_record_work),
        SUCCESS(R.mipmap.tip_record_succ),
        RETRY(R.mipmap.tip_record_retry),
        FINISH(R.mipmap.tip_record_finish);

        public int mResId;

        TIP_TYPE(int resId) {
            this.mResId = resId;
        }
    }

    /**
     * For example, RETRY sets the retry image in the centre slot, makes the centre image and its
     * close button visible and removes the right tip. FINISH removes the centre tip and shows the
     * right tip with its close button. Any other value changes nothing.
     */
    public void showRecordTip(TIP_TYPE tipType) {
        if (tipType == TIP_TYPE.START || tipType == TIP_TYPE.WORK
                || tipType == TIP_TYPE.SUCCESS || tipType == TIP_TYPE.RETRY) {

            mCenterTipView.setVisibility(VISIBLE);
            mCenterTipClose.setVisibility(VISIBLE);
            mCenterTipView.setImageResource(tipType.mResId);
            mRightTipView.setVisibility(GONE);
        } else if (tipType == TIP_TYPE.FINISH) {
            mCenterTipView.setVisibility(GONE);
            mRightTipView.setImageResource(tipType.mResId);
            mRightTipClose.setVisibility(VISIBLE);
            mRightTipView.setVisibility(VISIBLE);
        }
    }

    /**
     * Called with hideRightTip on every step change, so no tip carries over to a new statement.
     */
    public void hideCenterTip() {
        mCenterTipView.setVisibility(GONE);
    }


    public void hideRightTip() {
        mRightTipView.setVisibility(GONE);
    }

}
