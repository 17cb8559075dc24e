/*
 * Entry screen for the home monitor that immediately sends the user to the beginner guide on first
 * entry or to the home screen otherwise, and then finishes itself. A Handler offers the same two
 * routes when one of the MSG_ID constants is posted through gotoActivity. A back press sets a
 * cancel flag that makes the handler drop any later message.
 */
package com.yunos.safehome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yunos.safehome.R;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;

public class MonitorWelcomeActivity extends Activity{
  private static final String TAG =  "WelcomeActivity";
  
  private static final int MSG_ID_GO_HOMEACTIVITY = 0;
  private static final int MSG_ID_GO_GUIDEACTIVITY = 1;
  
  private static final long mDuration = 1500;
  private boolean mIsOnCancel;
  private long mBeginTimeMillis;

  /**
   * A message handled after a back press is only logged; one of the two IDs starts the matching
   * screen and finishes this one.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Log.d(TAG, "mHandler msg = " + msg);
      if (!mIsOnCancel && (msg != null)) {
        switch (msg.what) {
        case MSG_ID_GO_HOMEACTIVITY:
          Intent intent = new Intent();
          intent.setClass(MonitorWelcomeActivity.this, MonitorHomeActivity.class);
          startActivity(intent);
          MonitorWelcomeActivity.this.finish();
          Log.d(TAG, "mHandler to HomeActivity");
          break;
        case MSG_ID_GO_GUIDEACTIVITY:
          intent = new Intent();
          intent.setClass(MonitorWelcomeActivity.this, MonitorBeginerGuideActivity.class);
          startActivity(intent);
          MonitorWelcomeActivity.this.finish();
          Log.d(TAG, "mHandler to GuideActivity");
          break;
        default:
          break;
        }
      } else {
        Log.d(TAG, "mHandler mIsOnCancel");
      }
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.monitor_activity_welcome);

	// Routing here starts the next screen directly and does not go through mHandler.
	if (Util.isFirstEnter(this)) {
      Intent intent = new Intent();
      intent.setClass(this, MonitorBeginerGuideActivity.class);
      startActivity(intent);
      finish();
      Log.d(TAG, "mHandler to GuideActivity");
    } else {
      Intent intent = new Intent();
      intent.setClass(this, MonitorHomeActivity.class);
      startActivity(intent);
      finish();
      Log.d(TAG, "mHandler to HomeActivity");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // The flag is set before anything else, so any message already posted is ignored. Only the
    // home message is removed from the queue, and a pending guide message is still delivered but
    // dropped by the flag.
    mIsOnCancel = true;
    mHandler.removeMessages(MSG_ID_GO_HOMEACTIVITY);
    super.onBackPressed();
  }

  private void gotoActivity(int which) {
    long t = System.currentTimeMillis();
    // The elapsed time since mBeginTimeMillis is only logged, and the message is posted at once
    // for the handler to route.
    long duration = t - mBeginTimeMillis;
    Log.d(TAG,
        "gotoHomeActivity, t=" + t + ", mBeginTimeMillis=" + mBeginTimeMillis
            + ", duration=" + duration);
    mHandler.sendEmptyMessage(which);
  }
}
