/*
 * Shows the welcome screen and decides where to go next. If Util.isFirstEnter reports a first
 * visit it heads for MonitorBeginerGuideActivity, otherwise for MonitorDevListActivity. The choice
 * is posted as a message to mHandler, which starts the target with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes this screen. A back press before the message is handled sets mIsOnCancel so nothing is
 * launched.
 */
package com.yunos.tvhelper.ui.homemonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yunos.tvhelper.ui.homemonitor.R;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;

public class MonitorWelcomeActivity extends Activity {

	private static final String TAG = MonitorWelcomeActivity.class.getSimpleName();
	private static final int MSG_ID_GO_HOMEACTIVITY = 0;
	private static final int MSG_ID_GO_GUIDEACTIVITY = 1;

	private static final long mDuration = 1500;
	private long mBeginTimeMillis;
	private boolean mIsOnCancel;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mHandler msg = " + msg);
			// mIsOnCancel is set in onBackPressed, so a message still queued when the user backs
			// out is dropped here.
			if (mIsOnCancel || msg == null) {
				Log.d(TAG, "mHandler mIsOnCancel");
				return;
			}
			switch (msg.what) {
			case MSG_ID_GO_HOMEACTIVITY: {
				Intent intent = new Intent();
				intent.setClass(MonitorWelcomeActivity.this, MonitorDevListActivity.class);
				// CLEAR_TOP brings back an existing instance of the list from the task stack
				// instead of stacking a second one above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				Log.d(TAG, "mHandler to HomeActivity");
			}
				break;

			case MSG_ID_GO_GUIDEACTIVITY: {
				Intent intent = new Intent();
				intent.setClass(MonitorWelcomeActivity.this,
						MonitorBeginerGuideActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				Log.d(TAG, "mHandler to GuideActivity");
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_activity_welcome);

		if (Util.isFirstEnter(this)) {
			gotoActivity(MSG_ID_GO_GUIDEACTIVITY);
		} else {
			gotoActivity(MSG_ID_GO_HOMEACTIVITY);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		mIsOnCancel = true;
		// Only the home message is removed. A queued guide message is blocked by the mIsOnCancel
		// check in handleMessage instead.
		mHandler.removeMessages(MSG_ID_GO_HOMEACTIVITY);
		super.onBackPressed();
	}

	private void gotoActivity(final int which) {
		final long t = System.currentTimeMillis();
		final long duration = t - mBeginTimeMillis;
		Log.d(TAG, "gotoHomeActivity, t=" + t + ", mBeginTimeMillis="
				+ mBeginTimeMillis + ", duration=" + duration);

		// The message is posted rather than handled inline, so the navigation runs on a later turn
		// of the main loop, after onCreate has returned.
		mHandler.sendEmptyMessage(which);
	}
}
