/*
 * Runs a single restartable timeout on the handler's thread: a START message schedules a Timer,
 * whose task posts TIMEOUT back to this handler, and a STOP or TIMEOUT message cancels it. On
 * TIMEOUT the callback receives the owner object and a null result map. The owner is held only
 * weakly, and once it has been collected any incoming message just cancels the timer. Timer state
 * and mProcessing are changed only inside handleMessage, so they are touched on the handler's
 * looper thread, never on the Timer thread.
 */
package com.yunos.tvhelper.activitys;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PushMsgProcessHandler extends Handler {

	private static final String TAG = "PushMsgProcessHandler";
	public static final int OP_MSG_SEND_START = 0;
	public static final int OP_MSG_SEND_STOP = 1;
	public static final int OP_MSG_SEND_TIMEOUT = 2;

	private WeakReference<Object> mWeakObj;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private int mTimeout = DEFAULT_WAIT_TIMEOUT;
	private boolean mProcessing = false;
	private ITimeoutCallback mCallback;

	private static final int DEFAULT_WAIT_TIMEOUT = 3000;

	public PushMsgProcessHandler(Object actObj) {
		mWeakObj = new WeakReference<Object>(actObj);
	}

	/**
	 * Values of 100 or less are ignored and the previous timeout (3000 ms by default) is kept.
	 */
	public void SetTimeout(int milliseconds) {
		if (milliseconds > 100) {
			mTimeout = milliseconds;
		}
	}

	public void SetCallback(ITimeoutCallback callback) {
		mCallback = callback;
		// Clearing the callback during a wait posts STOP, so the pending timeout is cancelled when
		// nothing would receive it.
		if (mCallback == null && mProcessing) {
			sendEmptyMessage(OP_MSG_SEND_STOP);
		}
	}

	public boolean isProcessing() {
		return mProcessing;
	}

	@Override
	public void handleMessage(Message msg) {
		// Once the owner has been collected, any running timer is cancelled and the message is otherwise ignored.
		Object actObj = mWeakObj.get();
		if (actObj == null) {
			stopTimer();
			return;
		}
		switch (msg.what) {
		case OP_MSG_SEND_START:
			startTimer(actObj);
			break;
		case OP_MSG_SEND_STOP:
			stopTimer();
			break;
		case OP_MSG_SEND_TIMEOUT:
			// The schedule is periodic, but the first TIMEOUT cancels the timer before the
			// callback runs, so with 3000 ms the callback fires once at about 3 s.
			stopTimer();
			if (mCallback != null) {
				mCallback.onCallbackResult(actObj, null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both objects are dropped because a cancelled Timer or TimerTask cannot be scheduled again,
	 * so startTimer always builds fresh ones.
	 */
	private void stopTimer() {
		mProcessing = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	private void startTimer(Object actObj) {
		// A second START cancels the running wait and restarts the countdown from zero.
		stopTimer();
		if (null == actObj) {
			return;
		}
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer's background thread, and posting the message moves
					// the timeout handling onto the handler's thread.
					PushMsgProcessHandler.this.sendEmptyMessage(OP_MSG_SEND_TIMEOUT);
				}
			};
		}

		if (mTimer != null && mTimerTask != null) {
			try {
				mProcessing = true;
				mTimer.schedule(mTimerTask, mTimeout, mTimeout);
			} catch (IllegalStateException ex) {
				mProcessing = false;
				Log.e(TAG, "timetast is scheduled!");
			}
		}
	}

	public interface ITimeoutCallback {
		void onCallbackResult(Object actObj, Map<String, Object> result);
	}

}
