/*
 * Shows a vertical, centered panel with a hand image that swings back and forth, an info text set
 * to the searching message, and a hidden acknowledge button. startAnim starts the
 * SymmetryScroller, and each draw pass calls computeScroll, which turns the scroller's percent
 * into a rotation and starts the next sweep in the opposite direction once one finishes.
 * stopAnimIf force-finishes the scroller. computeScroll rotates the inflated hand view, so
 * startAnim is meant to run after onFinishInflate.
 */
package com.yunos.tvhelper.ui.trunk.yay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.yunos.tvhelper.ui.trunk.R;

public class YayView extends LinearLayout {
	// implementation

	private String tag() {
		return LogEx.tag(this);
	}

	public YayView(Context context) {
		super(context);
		constructor();
	}

	public YayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructor();
	}

	public YayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		constructor();
	}

	private void constructor() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		mSymmetryScroll = new SymmetryScroller(LegoApp.ctx(), 200); // todo, hardcode
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// This guard makes the child lookup, the initial text and the hidden button happen once,
		// even if inflation completes again.
		if (mOnFinishInflateCalled) {
			return;
		}

		mOnFinishInflateCalled = true;

		this.mHandView = findViewById(R.id.yay_hand);
		mInfoView = (TextView)findViewById(R.id.yay_info);
		mInfoView.setText(R.string.yay_searching);
		mIKnowBtn = findViewById(R.id.yay_iknow);
		mIKnowBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		mSymmetryScroll.computeScroll();

		if (!mSymmetryScroll.needUpdate()) {
			return;
		}

		float percent = mSymmetryScroll.computePercent();
		final float start = -22.5f;
		final float end = 22.5f;

		// Requesting another draw makes the framework call computeScroll again, which keeps the
		// swing running frame after frame.
		invalidate();

		// swing the hand between start and end angles around its pivot
		this.mHandView.setPivotX(ANIM_PIVOT_X);
		this.mHandView.setPivotY(ANIM_PIVOT_Y);
		// Percent maps linearly onto the angle range: 0 gives -22.5 degrees, 0.5 gives 0 and 1
		// gives 22.5.
		this.mHandView.setRotation(start + (end - start) * percent);

		// Restarting with the flipped flag reverses the sweep, so the swing repeats until
		// stopAnimIf is called.
		if (mSymmetryScroll.isFinished()) {
			mSymmetryScroll.startScroll(!mSymmetryScroll.isPositive(), ANIM_INTERPOLATOR);
		}
	}

	public void startAnim() {
		mSymmetryScroll.startScroll(true, ANIM_INTERPOLATOR);
		invalidate();
	}

	public void stopAnimIf() {
		mSymmetryScroll.forceFinished();
		invalidate();
	}

	public TextView infoView() {
		AssertEx.logic(null != mInfoView);
		return mInfoView;
	}

	public View iknowBtn() {
		return mIKnowBtn;
	}

	// state & ctx

	private static final float ANIM_PIVOT_X = MetricsUtil.dpToPixel(LegoApp.ctx(), 68);
	/**
	 * Both pivot coordinates are converted from dp at class load, so LegoApp's context must be
	 * ready before this class is first used.
	 */
	private static final float ANIM_PIVOT_Y = MetricsUtil.dpToPixel(LegoApp.ctx(), 90);
	private static final Interpolator ANIM_INTERPOLATOR = new LinearInterpolator();

	private boolean mOnFinishInflateCalled;
	private SymmetryScroller mSymmetryScroll; // for ani
	private View mHandView;
	private TextView mInfoView;
	private View mIKnowBtn;
}
